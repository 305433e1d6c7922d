/** Stand-in for Minecraft 1.21.1's Entity: something in a level with a position, a yaw and attachments. */
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public abstract class Entity extends AttachmentHolder {
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private UUID uuid = UUID.randomUUID();
    private boolean removed;
    private boolean shiftKeyDown;

    protected Entity(Level level) {
        this.level = level;
    }

    public Level level() { return level; }

    public RegistryAccess registryAccess() { return level.registryAccess(); }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getYRot() { return yRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    /** The horizontal direction the entity looks. */
    public Direction getDirection() { return Direction.fromYRot(yRot); }

    public UUID getUUID() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean isShiftKeyDown() { return shiftKeyDown; }

    public void setShiftKeyDown(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }

    public boolean isRemoved() { return removed; }

    public boolean isAlive() { return !removed; }

    /**
     * The name here is the Java class's simple name, where Minecraft's Entity gives its custom
     * name or the name of its entity type.
     */
    public Component getName() { return Component.literal(getClass().getSimpleName()); }
}

/** Stand-in for Minecraft 1.21.1's Fluids: the fluid constants the mod names. */
package net.minecraft.world.level.material;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid();
    public static final Fluid WATER = new Fluid();

    static {
        EMPTY.setDescriptionId("block.minecraft.air");
        WATER.setDescriptionId("block.minecraft.water");
    }

    private Fluids() {
    }
}

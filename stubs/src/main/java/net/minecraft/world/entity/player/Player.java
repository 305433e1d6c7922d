/** Stand-in for Minecraft 1.21.1's Player: inventory, hands and open menu. Concrete here: the stand-in's client copy of a player is a plain Player. */
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final String name;
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;

    public Player(Level level, String name) {
        super(level);
        this.name = name;
        this.inventoryMenu = new InventoryMenu(inventory);
        this.containerMenu = inventoryMenu;
    }

    public Inventory getInventory() { return inventory; }

    public Abilities getAbilities() { return abilities; }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.setItem(inventory.selected, stack); else inventory.offhand.set(0, stack);
    }

    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }

    public boolean mayBuild() { return abilities.mayBuild; }

    /**
     * Always true here; the game asks the level, which can refuse near spawn or past the world
     * border.
     */
    public boolean mayInteract(Level level, BlockPos position) { return true; }

    public boolean isCreative() { return abilities.instabuild; }

    @Override
    public Component getName() { return Component.literal(name); }

    /** Shows the message; the stand-in has no screen to show it on. */
    public void displayClientMessage(Component message, boolean overlay) {}

    public void closeContainer() { containerMenu = inventoryMenu; }
}

/** Stand-in for Minecraft 1.21.1's ClickType: the kinds of slot clicks. */
package net.minecraft.world.inventory;

public enum ClickType {
    /**
     * The game also has CLONE and PICKUP_ALL.
     */
    PICKUP, QUICK_MOVE, SWAP, THROW, QUICK_CRAFT
}

/** Stand-in for Minecraft 1.21.1's ItemDisplayContext: where an item is drawn. */
package net.minecraft.world.item;

/**
 * The game has more, such as hand, head, ground and fixed contexts.
 */
public enum ItemDisplayContext { NONE, GUI }

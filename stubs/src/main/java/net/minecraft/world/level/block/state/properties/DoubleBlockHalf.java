/** Stand-in for Minecraft 1.21.1's DoubleBlockHalf: which half of a two-block-tall block a state is. */
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf {
    UPPER, LOWER
}

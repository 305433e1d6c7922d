/** Stand-in for Minecraft 1.21.1's Blocks: the block constants the mod and the host name. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    /**
     * Minecraft's air is an AirBlock that also has no collision; here it is a plain Block.
     */
    public static final Block AIR = new Block(BlockBehaviour.Properties.of().replaceable().noLootTable().air());
    public static final Block STONE = new Block(BlockBehaviour.Properties.of());
    public static final Block CHEST = new ChestBlock(BlockBehaviour.Properties.of());
    public static final Block REDSTONE_BLOCK = new PoweredBlock(BlockBehaviour.Properties.of());
    public static final Block FURNACE = new FurnaceBlock(BlockBehaviour.Properties.of());
    public static final Block CRAFTING_TABLE = new Block(BlockBehaviour.Properties.of());

    private Blocks() {
    }
}

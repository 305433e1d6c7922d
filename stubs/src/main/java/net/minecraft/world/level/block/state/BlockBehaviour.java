/** Stand-in for Minecraft 1.21.1's BlockBehaviour: the overridable behaviour of a block, with the plain defaults. */
package net.minecraft.world.level.block.state;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.phys.AABB;

public abstract class BlockBehaviour {
    private static final VoxelShape FULL = Shapes.create(new AABB(0, 0, 0, 1, 1, 1));

    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() { return properties; }

    public abstract Item asItem();

    protected void onPlace(BlockState state, Level level, BlockPos position, BlockState previous, boolean moving) {
    }

    /** Drops the block entity when the block itself changes, as the game does. */
    protected void onRemove(BlockState state, Level level, BlockPos position, BlockState next, boolean moving) {
        if (state.hasBlockEntity() && !state.is(next.getBlock())) level.removeBlockEntity(position);
    }

    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level, BlockPos position, BlockPos neighborPosition) {
        return state;
    }

    protected void neighborChanged(BlockState state, Level level, BlockPos position, Block block, BlockPos fromPosition, boolean moving) {
    }

    /** The redstone power the block gives toward direction's opposite; none for most blocks. */
    protected int getSignal(BlockState state, BlockGetter level, BlockPos position, Direction direction) { return 0; }

    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos position, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** The block's own item, as the default "drops itself" loot table gives; nothing for blocks without loot. */
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // params is ignored here, while the game rolls the block's loot table with it, which may
        // give other items or counts.
        if (properties.noLootTable || asItem() == Items.AIR) return List.of();
        return List.of(new ItemStack(asItem()));
    }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos position, CollisionContext context) {
        return FULL;
    }

    protected BlockState rotate(BlockState state, Rotation rotation) { return state; }

    protected BlockState mirror(BlockState state, Mirror mirror) { return state; }

    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        return properties.replaceable && (context.getItemInHand().isEmpty() || context.getItemInHand().getItem() != asItem());
    }

    public static class Properties {
        boolean replaceable;
        boolean noLootTable;
        boolean air;

        public static Properties of() { return new Properties(); }

        public Properties replaceable() { replaceable = true; return this; }

        public Properties noLootTable() { noLootTable = true; return this; }

        public Properties air() { air = true; return this; }

        public Properties strength(float strength) { return strength(strength, strength); }

        /**
         * Both values are dropped in this stub, while the game keeps them as the block's destroy
         * time and explosion resistance.
         */
        public Properties strength(float destroyTime, float explosionResistance) { return this; }

        /**
         * Does nothing in this stub, while the game marks the block as not occluding.
         */
        public Properties noOcclusion() { return this; }

        public boolean isAir() { return air; }

        public boolean isReplaceable() { return replaceable; }
    }
}

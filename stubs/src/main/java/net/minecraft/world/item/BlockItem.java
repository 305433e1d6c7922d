/** Stand-in for Minecraft 1.21.1's BlockItem: places its block where a player clicks, as the game does (placement state, set, block entity data, setPlacedBy). */
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    /** Each block's item, filled as block items are made. */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() { return block; }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        return place(new BlockPlaceContext(context));
    }

    public InteractionResult place(BlockPlaceContext context) {
        if (!context.canPlace()) return InteractionResult.FAIL;
        BlockState state = getPlacementState(context);
        if (state == null) return InteractionResult.FAIL;
        Level level = context.getLevel();
        BlockPos position = context.getClickedPos();
        // Unlike the game, this stub places without checking that the state can survive or is
        // clear of entities, and applies no block state from the stack and plays no sound.
        if (!level.setBlock(position, state, Block.UPDATE_ALL_IMMEDIATE)) return InteractionResult.FAIL;
        Player player = context.getPlayer();
        ItemStack stack = context.getItemInHand();
        BlockState placed = level.getBlockState(position);
        if (placed.is(state.getBlock())) {
            updateCustomBlockEntityTag(level, player, position, stack);
            placed.getBlock().setPlacedBy(level, position, placed, player, stack);
        }
        if (player == null || !player.getAbilities().instabuild) stack.shrink(1);
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    /** The block's placement state; null refuses the placement. */
    protected BlockState getPlacementState(BlockPlaceContext context) {
        return getBlock().getStateForPlacement(context);
    }

    /** Loads the stack's block entity data into the placed block entity. */
    public static boolean updateCustomBlockEntityTag(Level level, Player player, BlockPos position, ItemStack stack) {
        CustomData data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        if (data == null || level.isClientSide()) return false;
        BlockEntity entity = level.getBlockEntity(position);
        if (entity == null) return false;
        // The data loads into any block entity here, while the game refuses operator-only block
        // entities for a player without operator rights.
        entity.loadWithComponents(data.copyTag(), level.registryAccess());
        entity.setChanged();
        return true;
    }
}

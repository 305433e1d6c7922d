/** Stand-in for Minecraft 1.21.1's ServerPlayerGameMode: a player's use of a block and breaking of a block, in the game's order. */
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /**
     * The block's use with the item, then (when it passes to the default and the main hand is used) its use without
     * an item, then the item's use on the block. Sneaking with something in hand skips the block's uses.
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockPos position = hit.getBlockPos();
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, position, hit));
        if (event.isCanceled()) return InteractionResult.PASS;
        BlockState state = level.getBlockState(position);
        boolean holding = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        boolean suppressed = player.isSecondaryUseActive() && holding;
        if (event.getUseBlock().isTrue() || (!event.getUseBlock().isFalse() && !suppressed)) {
            ItemInteractionResult result = state.useItemOn(player.getItemInHand(hand), level, player, hand, hit);
            if (result.consumesAction()) return result.result();
            if (result == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult used = state.useWithoutItem(level, player, hit);
                if (used.consumesAction()) return used;
            }
        }
        if (!stack.isEmpty() && !event.getUseItem().isFalse()) return stack.useOn(new UseOnContext(player, hand, hit));
        return InteractionResult.PASS;
    }

    /** Uses the item in hand in the air. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        // Minecraft also checks the cooldown and puts the returned stack in the hand; here only
        // the result is kept.
        return stack.isEmpty() ? InteractionResult.PASS : stack.getItem().use(level, player, hand).getResult();
    }

    /** The break event (which may cancel), playerWillDestroy, removal, then the drops unless in creative. */
    public boolean destroyBlock(BlockPos position) {
        Level level = player.level();
        BlockState state = level.getBlockState(position);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, position, state, player)).isCanceled()) return false;
        BlockEntity entity = level.getBlockEntity(position);
        Block block = state.getBlock();
        BlockState destroyed = block.playerWillDestroy(level, position, state, player);
        boolean removed = level.setBlock(position, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        if (removed) block.destroy(level, position, destroyed);
        if (player.isCreative()) return true;
        // Minecraft also wears the tool and drops only with a harvesting tool; here drops always
        // follow.
        if (removed) block.playerDestroy(level, player, position, destroyed, entity, player.getMainHandItem().copy());
        return true;
    }
}

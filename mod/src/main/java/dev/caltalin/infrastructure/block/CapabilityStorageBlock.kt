/*
 * Defines the capability storage block, a portable storage block with the CAPABILITY_STORAGE role
 * that takes machines through sneaking clicks. A sneaking click with an item hands the stack to
 * MachineInstallation.insert on the server and reports the result on the action bar. A sneaking
 * empty-hand click goes to MachineInstallation.interactEmpty, and any click without sneaking falls
 * back to the normal block handling. Sneaking with an item in hand normally skips the block's use
 * step, so the companion's sneakInstall takes a right-click-block event and forces that use. Only
 * then can useItemOn run for this block.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.domain.network.NodeRole
import dev.caltalin.infrastructure.machine.MachineInstallation
import net.minecraft.core.BlockPos
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.ItemInteractionResult
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.phys.BlockHitResult
import net.neoforged.neoforge.common.util.TriState
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent

class CapabilityStorageBlock(properties: BlockBehaviour.Properties) :
    PortableStorageBlock(NodeRole.CAPABILITY_STORAGE, properties) {
        /**
         * Each placed block gets a CapabilityStorageBlockEntity, and both use handlers look it up
         * at the clicked position.
         */
        override fun newBlockEntity(position: BlockPos, state: net.minecraft.world.level.block.state.BlockState) =
        CapabilityStorageBlockEntity(position, state)

    override fun useItemOn(
        stack: ItemStack,
        state: net.minecraft.world.level.block.state.BlockState,
        level: Level,
        position: BlockPos,
        player: Player,
        hand: InteractionHand,
        hit: BlockHitResult,
    ): ItemInteractionResult {
        // An empty hand or no sneaking returns PASS_TO_DEFAULT_BLOCK_INTERACTION, so for the main
        // hand the game goes on to useWithoutItem.
        if (stack.isEmpty || !player.isShiftKeyDown) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
        // Only the server changes anything; the client just returns the sided success below.
        if (!level.isClientSide) {
            // A missing block entity, or one of another type, fails the interaction without any
            // message.
            val host = level.getBlockEntity(position) as? CapabilityStorageBlockEntity ?: return ItemInteractionResult.FAIL
            // The rejected message is shown when insert returns false, and also when the player is
            // not a ServerPlayer.
            if (player is ServerPlayer && MachineInstallation.insert(host, stack, player)) {
                // The count shown is the size of the host record's machine list, read after insert
                // has run.
                player.displayClientMessage(Component.translatable("gui.nexus_storage.machines_installed", host.record()!!.machines().size), true)
            } else player.displayClientMessage(Component.translatable("gui.nexus_storage.machine_rejected"), true)
        }
        // sidedSuccess gives SUCCESS on the client, so the hand swings, and CONSUME on the server.
        return ItemInteractionResult.sidedSuccess(level.isClientSide)
    }

    override fun useWithoutItem(
        state: net.minecraft.world.level.block.state.BlockState,
        level: Level,
        position: BlockPos,
        player: Player,
        hit: BlockHitResult,
    ): InteractionResult {
        // Without sneaking, an empty-hand click keeps the parent block's behaviour.
        if (!player.isShiftKeyDown) return super.useWithoutItem(state, level, position, player, hit)
        // If no matching block entity is found, nothing happens, but the click still counts as a
        // success.
        if (!level.isClientSide) (level.getBlockEntity(position) as? CapabilityStorageBlockEntity)?.let { MachineInstallation.interactEmpty(it, player) }
        return InteractionResult.sidedSuccess(level.isClientSide)
    }

    companion object {
        /**
         * Sneaking with something in hand skips a block's use, and that is how a capability storage
         * takes a machine, so its use goes first.
         */
        fun sneakInstall(event: PlayerInteractEvent.RightClickBlock) {
            // All three checks must hold: the player is sneaking, the held stack is not empty and
            // the target is a capability storage block; otherwise the event is left unchanged.
            if (event.entity.isSecondaryUseActive && !event.itemStack.isEmpty && event.level.getBlockState(event.pos).block is CapabilityStorageBlock) event.useBlock = TriState.TRUE
        }
    }
}

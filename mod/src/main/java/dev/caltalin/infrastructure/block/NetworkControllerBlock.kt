/*
 * Placement, use and removal all pass through the controller's block entity on the server. Placing
 * it calls create with the placer's name, which registers a random identity and joins the fabric.
 * Using it first tries to pull a wireless card and otherwise opens the controller menu. Removal
 * retires the identity only when the block itself changes.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.domain.network.NodeRole
import dev.caltalin.infrastructure.menu.NetworkControllerMenu
import dev.caltalin.infrastructure.wireless.WirelessSockets
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.phys.BlockHitResult

/**
 * The node that gives a network its identity. Placing one creates the identity, named after the
 * player who placed it; using it opens the rename menu; breaking it retires the identity.
 */
class NetworkControllerBlock(properties: BlockBehaviour.Properties) : HorizontalNodeBlock(NodeRole.CONTROLLER, properties) {
    override fun newBlockEntity(position: BlockPos, state: BlockState) = NetworkControllerBlockEntity(position, state)

    override fun setPlacedBy(level: Level, position: BlockPos, state: BlockState, placer: LivingEntity?, stack: ItemStack) {
        // A placer that is null, or not a living entity with a name, yields an empty creator name;
        // on the client nothing is created.
        if (level is ServerLevel) (level.getBlockEntity(position) as? NetworkControllerBlockEntity)?.create(placer?.name?.string.orEmpty())
    }

    /**
     * WirelessSockets.remove returns null when it did not act, so the menu opens only in that
     * case.
     */
    override fun useWithoutItem(state: BlockState, level: Level, position: BlockPos, player: Player, hit: BlockHitResult): InteractionResult =
        WirelessSockets.remove(state, level, position, player, hit) ?: NetworkControllerMenu.open(level, position, player)

    override fun onRemove(state: BlockState, level: Level, position: BlockPos, next: BlockState, moving: Boolean) {
        // A replacement by the same block, such as a facing change, keeps the identity; it is
        // retired only when another block takes the place.
        if (level is ServerLevel && state.block != next.block) (level.getBlockEntity(position) as? NetworkControllerBlockEntity)?.retire()
        // Retiring comes first because the base call drops the block entity that holds networkId.
        super.onRemove(state, level, position, next, moving)
    }
}

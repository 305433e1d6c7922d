package dev.caltalin.infrastructure.menu

import dev.caltalin.infrastructure.block.MonitoringBlockEntity
import net.minecraft.core.BlockPos
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionResult
import net.minecraft.world.SimpleMenuProvider
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.Level

/** Opens the menu of the block at position for a player. */
object NexusMenuAccess {
    /** A monitoring wall's root opens its monitoring menu, whose client copy reads the position. */
    fun open(level: Level, position: BlockPos, player: Player): InteractionResult {
        if (player is ServerPlayer && level.getBlockEntity(position) is MonitoringBlockEntity) {
            player.openMenu(SimpleMenuProvider({ id, inventory, _ -> MonitoringMenu(id, inventory, position) }, Component.translatable("block.nexus_storage.monitoring_screen"))) {
                it.writeBlockPos(position)
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide)
    }
}

/*
 * Slotless menu for a monitoring block. On the server it stays valid only while the player is
 * alive in the same level and the block entity captured at opening is still the loaded one at the
 * stored position. The player must also stay near the wall.
 */
package dev.caltalin.infrastructure.menu

import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.infrastructure.block.MonitoringBlock
import dev.caltalin.infrastructure.block.MonitoringBlockEntity
import dev.caltalin.infrastructure.registry.NexusMenus

import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.AbstractContainerMenu
import net.minecraft.world.inventory.ClickType
import net.minecraft.world.item.ItemStack

class MonitoringMenu(
    id: Int,
    inventory: Inventory,
    val position: BlockPos,
) : AbstractContainerMenu(NexusMenus.monitoring.get(), id) {
    private val level = inventory.player.level()
    /**
     * Captured once, at construction, so a broken or replaced block fails the identity check in
     * stillValid and the menu closes.
     */
    private val entity = level.getBlockEntity(position)

    override fun stillValid(player: Player): Boolean {
        // The client always reports valid and leaves the closing decision to the server.
        if (level.isClientSide) return true
        if (!player.isAlive || player.level() != level || entity !is MonitoringBlockEntity) return false
        // The stored position is the wall's root cell; its middle cell is part 4 of the wall.
        val centre = (entity.blockState.block as MonitoringBlock).cells(position, entity.blockState)[4]
        return LoadedBlockAccess.entity(level as ServerLevel, position) === entity &&
            // Reach is measured from the centre of the wall's middle cell, up to 10 blocks.
            player.distanceToSqr(centre.x + 0.5, centre.y + 0.5, centre.z + 0.5) <= 100.0
    }

    /**
     * No slots exist, so shift-clicks and plain clicks do nothing.
     */
    override fun quickMoveStack(player: Player, index: Int): ItemStack = ItemStack.EMPTY

    override fun clicked(slot: Int, button: Int, type: ClickType, player: Player) = Unit
}

/*
 * Server-side menu for editing the layout of a monitor wall; it is opened on one panel but writes
 * to the wall's root panel. open takes a snapshot of the root's visible layout and revision and
 * creates a random session id. It then sends both positions, the session, the revision and the
 * layout to the client. A later layout payload reaches configure, which applies it only if it
 * names this menu and session and the wall still matches what was opened. The outcome goes back
 * through one synced data slot, read as status.
 */
package dev.caltalin.infrastructure.menu

import dev.caltalin.domain.monitoring.MonitorLayout
import dev.caltalin.infrastructure.block.MonitorPanelBlockEntity
import dev.caltalin.infrastructure.monitoring.MonitorLayoutCodec
import dev.caltalin.infrastructure.network.MonitorLayoutPayload
import dev.caltalin.infrastructure.registry.NexusMenus

import java.util.UUID

import net.minecraft.core.BlockPos
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionResult
import net.minecraft.world.SimpleMenuProvider
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.AbstractContainerMenu
import net.minecraft.world.inventory.ClickType
import net.minecraft.world.inventory.SimpleContainerData
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level

class MonitorEditorMenu(
    id: Int,
    inventory: Inventory,
    val position: BlockPos,
    val root: BlockPos,
    val session: UUID,
    val revision: Long,
    val initial: MonitorLayout,
) : AbstractContainerMenu(NexusMenus.monitorEditor.get(), id) {
    private val level = inventory.player.level()
    /**
     * Both block entities are captured once, at construction, so stillValid can compare them by
     * identity and notice a replaced block.
     */
    private val panel = level.getBlockEntity(position)
    private val target = level.getBlockEntity(root)
    private val result = SimpleContainerData(1)

    init {
        addDataSlots(result)
    }

    /**
     * 0 until a payload is applied, then 1 if the root panel accepted the layout and 2 if it
     * refused it.
     */
    val status: Int
        get() = result[0]

    override fun stillValid(player: Player): Boolean {
        if (level.isClientSide) return true
        val current = panel
        // The wall is recomputed first, so the root and size checks see its current shape.
        if (current is MonitorPanelBlockEntity) current.refreshWall()
        // The wall must still have the root, width and height it had when opened, and the player
        // must be within 8 blocks (64 is 8 squared) of the clicked panel's centre.
        return player.isAlive && player.level() == level &&
            current is MonitorPanelBlockEntity && target is MonitorPanelBlockEntity &&
            level.hasChunkAt(position) && level.hasChunkAt(root) &&
            level.getBlockEntity(position) === current && level.getBlockEntity(root) === target &&
            current.wall.root == root && current.wall.width == initial.width &&
            current.wall.height == initial.height &&
            player.distanceToSqr(position.x + 0.5, position.y + 0.5, position.z + 0.5) <= 64.0
    }

    /**
     * The menu has no slots, so shift-clicks move nothing and the plain clicks below are ignored.
     */
    override fun quickMoveStack(player: Player, index: Int): ItemStack = ItemStack.EMPTY

    override fun clicked(slot: Int, button: Int, type: ClickType, player: Player) = Unit

    fun configure(player: Player, payload: MonitorLayoutPayload) {
        if (payload.menu != containerId || payload.session != session ||
            !stillValid(player) || !player.mayBuild() ||
            !player.mayInteract(level, position)
        ) return
        // The cast relies on stillValid, which has just confirmed that the root is a panel.
        result[0] = if ((target as MonitorPanelBlockEntity).configure(payload.revision, payload.layout)) 1 else 2
        broadcastChanges()
    }

    companion object {
        fun open(level: Level, position: BlockPos, player: Player): InteractionResult {
            if (player is ServerPlayer) {
                val panel = level.getBlockEntity(position) as? MonitorPanelBlockEntity
                    ?: return InteractionResult.FAIL
                panel.refreshWall()
                val target = level.getBlockEntity(panel.wall.root) as? MonitorPanelBlockEntity
                    ?: return InteractionResult.FAIL
                val layout = target.visibleLayout()
                val session = UUID.randomUUID()
                player.openMenu(
                    SimpleMenuProvider({ id, playerInventory, _ ->
                        MonitorEditorMenu(id, playerInventory, position, target.blockPos, session, target.layoutRevision, layout)
                    }, Component.translatable("gui.nexus_storage.monitor_editor.title")),
                ) { buffer ->
                    buffer.writeBlockPos(position); buffer.writeBlockPos(target.blockPos)
                    buffer.writeUUID(session); buffer.writeLong(target.layoutRevision)
                    MonitorLayoutCodec.write(buffer, layout)
                }
            }
            return InteractionResult.sidedSuccess(level.isClientSide)
        }
    }
}

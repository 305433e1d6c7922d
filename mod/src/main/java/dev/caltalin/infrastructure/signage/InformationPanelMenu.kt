/*
 * Provides the editing menu for an information panel. The server opens it only after an
 * authorization check, stamping a fresh session UUID and a snapshot of the panel's revision,
 * document and exhibit, and the same fields go to the client in the open buffer. Edit payloads
 * return through configure, which needs a matching container id and session, a passing stillValid,
 * CONFIGURE permission, and success in the block entity's revision check. The outcome is stored in
 * one synced data slot that status reads.
 */
package dev.caltalin.infrastructure.signage

import dev.caltalin.domain.network.NetworkPermission
import dev.caltalin.domain.signage.PanelDocument
import dev.caltalin.infrastructure.network.NetworkAuthorization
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

public class InformationPanelMenu(
    id: Int,
    inventory: Inventory,
    public val position: BlockPos,
    public val session: UUID,
    public val revision: Long,
    public val initial: PanelDocument,
    public val exhibit: String
) : AbstractContainerMenu(NexusMenus.informationPanel.get(), id) {
    private val world = inventory.player.level()
    /**
     * Captured once at construction. stillValid compares against it by identity, so a replaced or
     * removed block entity invalidates the menu.
     */
    private val target = world.getBlockEntity(position)
    private val result = SimpleContainerData(1)
    /**
     * 0 until an edit is submitted, then 1 when the edit was applied and 2 when it was refused.
     */
    public val status: Int get() = result.get(0)

    companion object {
        fun open(world: Level, position: BlockPos, player: Player): InteractionResult {
            if (player is ServerPlayer) {
                if (!NetworkAuthorization.permits(player, world, position)) return InteractionResult.FAIL
                val panel = world.getBlockEntity(position) as? InformationPanelBlockEntity
                    ?: return InteractionResult.FAIL
                // A new session for each opening lets configure ignore payloads meant for an
                // earlier menu on the same panel.
                val session = UUID.randomUUID()
                player.openMenu(
                    SimpleMenuProvider({ id, inventory, _ ->
                        InformationPanelMenu(
                            id, inventory, position, session, panel.revision,
                            panel.document, panel.exhibit)
                    }, Component.translatable("block.nexus_storage.information_panel")),
                    {
                        // Written in a fixed order: position, session, revision, document, then
                        // exhibit capped at 128 characters. Whatever decodes the buffer must read
                        // them in that same order.
                        buffer -> buffer.writeBlockPos(position)
                        buffer.writeUUID(session)
                        buffer.writeLong(panel.revision)
                        PanelDocumentCodec.write(buffer, panel.document)
                        buffer.writeUtf(panel.exhibit, 128)
                    })
            }
            // Reached on both sides, including after openMenu on the server; the client does no
            // checks here.
            return InteractionResult.sidedSuccess(world.isClientSide)
        }
    }

    init { addDataSlots(result) }

    /**
     * Client copies always pass. The server requires a live player in the same level, a loaded
     * chunk and the original block entity. The player must also be within 8 blocks of the block
     * centre (64 squared) and still hold network permission.
     */
    override fun stillValid(player: Player): Boolean =
        world.isClientSide || (player.isAlive && player.level() == world && world.hasChunkAt(position)
            && target is InformationPanelBlockEntity && world.getBlockEntity(position) === target
            && player.distanceToSqr(position.x + 0.5, position.y + 0.5, position.z + 0.5) <= 64.0
            && NetworkAuthorization.permits(player, world, position))

    public fun configure(player: Player, payload: PanelEditPayload) {
        // Payloads for another menu or session, or arriving after the menu stops being valid, are
        // dropped without touching status.
        if (payload.menu != containerId || payload.session != session || !stillValid(player)) return
        // Evaluates left to right and stops at the first failure, so the block entity is touched
        // only once permission, build and interaction rights all pass. The cast holds because
        // stillValid has already checked target's type.
        val changed = NetworkAuthorization.permits(
            player, world, position, NetworkPermission.CONFIGURE)
            && player.mayBuild() && player.mayInteract(world, position)
            && (target as InformationPanelBlockEntity).configure(payload.revision, payload.document)
        result.set(0, if (changed) 1 else 2)
        // Pushes the new status slot to the client right away.
        broadcastChanges()
    }

    /**
     * The menu has no item slots, so shift-clicks and slot clicks do nothing.
     */
    override fun quickMoveStack(player: Player, index: Int): ItemStack = ItemStack.EMPTY
    override fun clicked(slot: Int, button: Int, type: ClickType, player: Player) {}
}

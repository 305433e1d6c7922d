/*
 * Backs one terminal screen, on both the server and the client. On the server, the constructor
 * builds a TerminalSession that sends update, preview, telemetry and device payloads to the owning
 * player. On the client, those payloads come back through the apply methods, each checked against
 * containerId and sessionId. Inventory clicks, quick moves and session actions run only while
 * stillValid holds, and clicks also need the storage data to be available. Clicks and quick moves
 * that change items also need a claim from the player's terminalTraffic attachment. After a click
 * or on close, the cursor stack is handed to PlayerBoundaryParticipant.checkpoint.
 */
package dev.caltalin.infrastructure.menu

import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.domain.monitoring.NetworkDiagnostic
import dev.caltalin.domain.network.NodeRole
import dev.caltalin.infrastructure.block.NexusNodeBlock
import dev.caltalin.infrastructure.network.CraftPreviewPayload
import dev.caltalin.infrastructure.network.DeviceReadout
import dev.caltalin.infrastructure.network.EnergyReadout
import dev.caltalin.infrastructure.network.TerminalAction
import dev.caltalin.infrastructure.network.TerminalActionPayload
import dev.caltalin.infrastructure.network.TerminalDevicePayload
import dev.caltalin.infrastructure.network.TerminalMode
import dev.caltalin.infrastructure.network.TerminalPanelRow
import dev.caltalin.infrastructure.network.TerminalRow
import dev.caltalin.infrastructure.network.TerminalTelemetryPayload
import dev.caltalin.infrastructure.network.TerminalUpdatePayload
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.registry.NexusMenus
import dev.caltalin.infrastructure.transfer.PlayerBoundaryParticipant
import dev.caltalin.infrastructure.transfer.PlayerTransferRecovery
import dev.caltalin.infrastructure.wireless.PortableTerminalKey
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.AbstractContainerMenu
import net.minecraft.world.inventory.ClickType
import net.minecraft.world.inventory.Slot
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.entity.BlockEntity
import net.neoforged.neoforge.network.PacketDistributor
import java.util.UUID

/**
 * Implements CarriedItem so the session, which gets this menu as carried, can read and replace the
 * cursor stack through read and write.
 */
class NexusTerminalMenu : AbstractContainerMenu, CarriedItem {
    /**
     * Block the menu was opened through; stillValid measures reach from this block, not from
     * devicePosition.
     */
    private val position: BlockPos
    /**
     * Together with containerId, this must match every incoming payload, or the payload is
     * ignored.
     */
    val sessionId: UUID
    /**
     * When set, validity is checked against the portable key, and the level is the controller's
     * level rather than the player's.
     */
    private val portable: PortableTerminalKey?
    private val remote: BlockPos?
    private val owner: Player
    private val level: Level
    /**
     * Captured once; stillValid requires the entity now loaded at position to be this same
     * instance, so a replaced or unloaded block fails the check.
     */
    private val anchor: BlockEntity?
    private val devicePosition: BlockPos
    /**
     * Same identity rule as anchor, for the device block.
     */
    private val entity: BlockEntity?
    private val openingBlock: Block
    /**
     * Null on the client, so session-driven paths do nothing there.
     */
    private val session: TerminalSession?
    var device: DeviceReadout? = null
        private set
    var view: TerminalUpdatePayload? = null
        private set
    /**
     * Keyed by row index, built up by applyUpdate from full and partial updates.
     */
    private val displayedRowsMap = linkedMapOf<Int,TerminalRow>()
    private val displayedPanelsMap = linkedMapOf<Int,TerminalPanelRow>()
    val displayedRows: Map<Int,TerminalRow> get() = displayedRowsMap
    val displayedPanels: Map<Int,TerminalPanelRow> get() = displayedPanelsMap
    var preview: CraftPreviewPayload? = null
        private set
    var diagnostics: List<NetworkDiagnostic> = emptyList()
        private set
    var energy: EnergyReadout = EnergyReadout()
        private set
    /** The block the menu was opened on, as an item. */
    val openingItem: ItemStack get() = ItemStack(openingBlock)
    /** Whether the menu was opened on an external interface. */
    val localExternal: Boolean get() = (openingBlock as? NexusNodeBlock)?.role == NodeRole.EXTERNAL_INTERFACE
    /** Whether the view is one device's own page: an external interface's, or a machine's device view. */
    val localPage: Boolean get() = localExternal || view?.mode == TerminalMode.DEVICE
    constructor(
        containerId: Int,
        inventory: Inventory,
        position: BlockPos,
        sessionId: UUID,
        remote: BlockPos? = null,
        portable: PortableTerminalKey? = null,
    ) : super(NexusMenus.terminal.get(), containerId) {
        this.position = position
        this.sessionId = sessionId
        this.remote = remote
        this.portable = portable
        owner = inventory.player
        // On the server a portable terminal uses its controller's level, and checkNotNull throws
        // if there is no controller or level.
        level = if (portable == null || owner !is ServerPlayer) {
            owner.level()
        } else {
            checkNotNull(portable.controller(owner)?.level)
        }
        anchor = level.getBlockEntity(position)
        devicePosition = remote ?: position
        entity = level.getBlockEntity(devicePosition)
        // The block found at open time; stillValid later requires the block at devicePosition to
        // still be this one.
        openingBlock = level.getBlockState(devicePosition).block
        session = (owner as? ServerPlayer)?.let { owner ->
            TerminalSession(
                menuId = containerId, id = sessionId, player = owner, position = devicePosition, carried = this,
                publish = { PacketDistributor.sendToPlayer(owner, it) },
                publishPreview = { PacketDistributor.sendToPlayer(owner, it) },
                publishTelemetry = { PacketDistributor.sendToPlayer(owner, it) },
                initialMode = if (portable != null) TerminalMode.STORAGE else NexusMenuAccess.initialMode(openingBlock),
                publishDevice = { PacketDistributor.sendToPlayer(owner, it) },
                level = level as ServerLevel,
                global = portable != null || (openingBlock as? NexusNodeBlock)?.role == NodeRole.TERMINAL,
            )
        }
        (inventory.player as? ServerPlayer)?.let { player ->
            if (CoreStorageData.get(player.server).available()) {
                // Recovery runs first, so the pending cursor read next reflects its result; the
                // cursor is then restored into this menu.
                PlayerTransferRecovery.reconcile(player)
                carried = PlayerBoundaryParticipant.pendingCursor(player)
            }
        }

        // Main inventory rows: container index column + row*9 + 9, so row 1, column 2 maps to
        // index 20.
        for (row in 0 until 3) for (column in 0 until TerminalLayout.inventoryColumns) {
            addSlot(inventorySlot(inventory, column + row*9 + 9, TerminalLayout.inventoryX+column*TerminalLayout.inventoryPitch, TerminalLayout.inventoryY+row*TerminalLayout.inventoryPitch))
        }
        // Hotbar slots use container indices 0 up to the column count.
        for (column in 0 until TerminalLayout.inventoryColumns) addSlot(inventorySlot(inventory, column, TerminalLayout.inventoryX+column*TerminalLayout.inventoryPitch, TerminalLayout.hotbarY))
    }

    fun applyDevice(payload: TerminalDevicePayload) {
        if (payload.menuId == containerId && payload.session == sessionId) device = payload.device
    }

    fun applyTelemetry(payload: TerminalTelemetryPayload) {
        if (payload.menuId == containerId && payload.session == sessionId) {
            energy = payload.energy
            diagnostics = payload.diagnostics
        }
    }

    fun applyPreview(payload: CraftPreviewPayload) {
        if (payload.menuId == containerId && payload.session == sessionId) preview = payload
    }

    /**
     * Returns the stored preview once and clears it; a second call returns null until a new
     * preview arrives.
     */
    fun takePreview(): CraftPreviewPayload? = preview.also { preview = null }

    private fun inventorySlot(inventory: Inventory, index: Int, x: Int, y: Int) =
        object : Slot(inventory, index, x, y) {
            // The inventory slot holding an open portable terminal cannot be picked up
            override fun mayPickup(player: Player): Boolean =
                containerSlot != portable?.slot && super.mayPickup(player)
        }

    /**
     * The client always answers true. A block terminal also needs a live player in the same level,
     * the device block unchanged, a remote still connected, and a squared distance of at most 64
     * (8 blocks) from the centre of position.
     */
    override fun stillValid(player: Player): Boolean = level.isClientSide || (if (portable != null) (
        player is ServerPlayer && portable.valid(player) && portable.controller(player) === anchor
    ) else player.isAlive && player.level() === level && entity != null && entity ===
        LoadedBlockAccess.entity(level as ServerLevel, devicePosition) && anchor ===
        LoadedBlockAccess.entity(level as ServerLevel, position) &&
        (remote == null || NexusMenuAccess.connected(level, position, remote)) &&
        openingBlock is NexusNodeBlock && openingBlock.role != NodeRole.CABLE &&
        (level as ServerLevel).getBlockState(devicePosition).block === openingBlock &&
        player.distanceToSqr(position.x + .5, position.y + .5, position.z + .5) <= 64.0
    )
    /**
     * Returns EMPTY on every path, so the base click logic does not repeat the move.
     */
    override fun quickMoveStack(player: Player, index: Int): ItemStack {
        val session = session ?: return ItemStack.EMPTY
        if (!(session.acceptsInventoryDeposit || session.acceptsHardwareInstall)) return ItemStack.EMPTY
        if (player !is ServerPlayer || player.containerMenu !== this || !stillValid(player)) return ItemStack.EMPTY
        if (index !in slots.indices) return ItemStack.EMPTY
        val slot = slots[index]
        if (!slot.hasItem() || !slot.mayPickup(player)) return ItemStack.EMPTY
        // If the claim fails, nothing moves.
        if (!player.getData(NexusAttachments.terminalTraffic).claimInventoryMutation()) {
            return ItemStack.EMPTY
        }
        val stack = slot.item
        // Hardware install takes priority when the session accepts both kinds of input.
        if (session.acceptsHardwareInstall) { session.quickInstall(stack); slot.setChanged() }
        else if (session.deposit(stack) > 0) slot.setChanged()
        session.refresh()
        return ItemStack.EMPTY
    }

    override fun clicked(slot: Int, button: Int, type: ClickType, player: Player) {
        // Blocks a number-key swap onto the slot that holds the open portable terminal.
        if (portable != null && type == ClickType.SWAP && button == portable.slot) return
        // Throwing items and clicking outside the window are dropped outright.
        if (type == ClickType.THROW || slot == -999 && type == ClickType.PICKUP) return
        // The client runs the base logic directly, so the screen updates before the server
        // answers.
        if (level.isClientSide) { super.clicked(slot, button, type, player); return }
        // Slot -999 (outside the window) and -1 pass this check for quick-craft steps.
        if (player !is ServerPlayer || player.containerMenu !== this || !stillValid(player) ||
            !CoreStorageData.get(player.server).available() || slot !in slots.indices && slot != -999
            && slot != -1) {
            return
        }
        // Claims its budget inside quickMoveStack instead of here.
        if (type == ClickType.QUICK_MOVE) { super.clicked(slot, button, type, player); return }
        // Only the final step of a drag (header 2) is charged a claim. A start or continue step
        // passes through, except that a continue step on a slot outside the menu resets the drag.
        if (type == ClickType.QUICK_CRAFT && AbstractContainerMenu.getQuickcraftHeader(button) != 2) {
            if (AbstractContainerMenu.getQuickcraftHeader(button) == 1 && slot !in slots.indices) resetQuickCraft()
            else super.clicked(slot, button, type, player)
            return
        }
        if (!player.getData(NexusAttachments.terminalTraffic).claimInventoryMutation()) {
            // Discards the partly built drag so it cannot finish later without a claim.
            resetQuickCraft()
            return
        }
        super.clicked(slot, button, type, player)
        // Records the cursor after the base click has changed it.
        PlayerBoundaryParticipant.checkpoint(player, this::getCarried)
    }

    override fun removed(player: Player) {
        if (player !is ServerPlayer) { super.removed(player); return }
        // With storage unavailable, this returns without moving the cursor and without calling the
        // base method.
        if (!CoreStorageData.get(player.server).available()) return
        // Inventory.add shrinks the stack it is given. If 64 are carried and 40 fit, remaining
        // ends at 24, and only that leftover goes to the checkpoint. A dead player keeps the whole
        // stack there.
        val remaining = carried.copy()
        if (player.isAlive) player.inventory.add(remaining)
        carried = ItemStack.EMPTY
        PlayerBoundaryParticipant.checkpoint(player) { remaining }
    }

    override fun broadcastChanges() {
        // An invalid menu sends nothing, and its session does not refresh.
        if (owner is ServerPlayer && !stillValid(owner)) return
        super.broadcastChanges()
        session?.refresh()
    }

    override fun read(): ItemStack = carried
    override fun write(stack: ItemStack) { carried = stack }

    /**
     * Server entry point for terminal actions. It refreshes with broadcastChanges so that results
     * reach the client at once.
     */
    fun handle(player: Player, payload: TerminalActionPayload) {
        if (player.containerMenu !== this || !stillValid(player)) return
        session?.handle(payload)
        broadcastChanges()
    }

    fun applyUpdate(payload: TerminalUpdatePayload) {
        // Drops payloads for another menu or session, and any revision not newer than the shown
        // one; before the first view, the shown revision counts as 0.
        if (payload.menuId != containerId || payload.session != sessionId ||
            payload.revision <= (view?.revision ?: 0L)) return
        // A partial update must be exactly the next revision. With view at 5, revision 6 applies,
        // but revision 8 asks for a resync from 5 and is discarded.
        if (!payload.replace && payload.revision != (view?.revision ?: 0L) + 1L) {
            PacketDistributor.sendToServer(TerminalActionPayload(containerId, sessionId, view?.revision ?: 0L, TerminalAction.RESYNC))
            return
        }
        // A full update starts from empty maps.
        if (payload.replace) { displayedRowsMap.clear(); displayedPanelsMap.clear() }
        // Rows flagged empty delete their index instead of being stored.
        for (row in payload.rows) if (row.empty) displayedRowsMap.remove(row.index) else displayedRowsMap[row.index] = row
        for (row in payload.panelRows) if (row.empty) displayedPanelsMap.remove(row.index) else displayedPanelsMap[row.index] = row
        // Stored last, so its revision becomes the base for the next partial update.
        view = payload
    }
}

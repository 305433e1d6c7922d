/*
 * Provides the configuration screen for a transfer port block entity, with nine display-only ghost
 * filter slots, then 27 main-inventory slots and 9 hotbar slots. On the server, synchronize()
 * copies the port's state into twelve data slots and, when the configuration revision changes,
 * sends the full filter list as a payload that the client accepts through applyFilters(). Every
 * path that changes anything (ghost clicks, menu buttons, shift-click and configure payloads)
 * first passes admit(), which rechecks stillValid() and allows at most 16 actions per game tick.
 * Each such path then calls broadcastChanges() so the new state is projected. open() creates a
 * random session UUID, and every payload must carry that UUID along with this menu's containerId.
 */
package dev.caltalin.infrastructure.menu

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.domain.resource.PortRedstoneMode
import dev.caltalin.domain.resource.TransferPortKind
import dev.caltalin.infrastructure.block.TransferPortBlockEntity
import dev.caltalin.infrastructure.network.TransferFilterPayload
import dev.caltalin.infrastructure.network.TransferFilterStatePayload
import dev.caltalin.infrastructure.registry.NexusMenus
import dev.caltalin.infrastructure.transferport.TransferFilterIdentity
import java.util.UUID
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.SimpleContainer
import net.minecraft.world.SimpleMenuProvider
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.AbstractContainerMenu
import net.minecraft.world.inventory.ClickType
import net.minecraft.world.inventory.SimpleContainerData
import net.minecraft.world.inventory.Slot
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level
import net.neoforged.neoforge.network.PacketDistributor

/** Server-validated configuration menu with a nine-entry ghost filter. */
class TransferPortMenu(
    id: Int,
    inventory: Inventory,
    val position: BlockPos,
    val session: UUID,
    val kind: TransferPortKind,
) : AbstractContainerMenu(NexusMenus.transferPort.get(), id) {
    private val level: Level = inventory.player.level()
    private val player = inventory.player
    /**
     * The owner is resolved once here; stillValid() later requires the block entity at position to
     * be this same instance, so a replaced block closes the menu.
     */
    private val owner = level.getBlockEntity(position) as? TransferPortBlockEntity
    private val ghost = SimpleContainer(9)
    /**
     * Layout: 0 is enabled, 1 is excluding, 2 is the diagnostic index, 3 to 6 hold the revision in
     * 16-bit pieces, 7 is contents mode, 8 is the redstone mode ordinal, and 9 to 11 are powered,
     * active and latched.
     */
    private val values = SimpleContainerData(12)
    /**
     * Client-side copy of the filter, replaced only by applyFilters(); until then it holds nine
     * nulls.
     */
    var filterKeys: List<ResourceKey?> = List(9) { null }
        private set
    /**
     * The three revisions start at -1. sentRevision gates the filter packet, receivedRevision
     * drops older snapshots on the client, and projectedRevision gates rewriting the ghost items.
     */
    private var sentRevision = -1L
    private var receivedRevision = -1L
    private var projectedRevision = -1L
    private val identities = TransferFilterIdentity(level.registryAccess())
    /**
     * changesAt and changes form the per-tick budget used by admit(); MIN_VALUE makes the first
     * call start a fresh tick.
     */
    private var changesAt = Long.MIN_VALUE
    private var changes = 0
    init {
        // Ghost slots only display the filter; clicks on them are handled in clicked().
        repeat(9) {
            // Ghost slot i sits at x = 153 + 22·i, y = 207, so slot 2 is at x 197.
            addSlot(
                object : Slot(ghost, it, 153 + it * 22, 207) {
                    override fun mayPlace(stack: ItemStack) = false
                    override fun mayPickup(player: Player) = false
                },
            )
        }
        // Menu slots 9 to 35 map to inventory indices 9 to 35; for example, row 1, column 2 maps
        // to index 2 + 9 + 9 = 20.
        repeat(3) { row -> repeat(9) { column ->
                addSlot(
                    Slot(
                        inventory,
                        column + row * 9 + 9,
                        PlayerInventoryLayout.centeredX(0, 500) + column * 19,
                        276 + row * 19,
                    ),
                )
            } }
        // The hotbar, inventory indices 0 to 8, becomes menu slots 36 to 44.
        repeat(9) { addSlot(Slot(inventory, it, PlayerInventoryLayout.centeredX(0, 500) + it * 19, 337)) }
        addDataSlots(values)
        // Fills the data slots before the first broadcast on the server; on the client this call
        // returns at once.
        synchronize()
    }

    /** Redstone mode projected for the screen. */
    val redstoneMode: PortRedstoneMode get() = PortRedstoneMode.entries.getOrNull(values[8]) ?: PortRedstoneMode.IGNORE

    /** Projected redstone power state. */
    val redstonePowered: Boolean get() = values[9] == 1

    /** Projected active state. */
    val active: Boolean get() = values[10] == 1

    /** Projected redstone latch state. */
    val redstoneLatched: Boolean get() = values[11] == 1

    /** Contents mode used when turning held items into filters. */
    val contentsMode: Boolean get() = values[7] == 1

    /** Current authoritative configuration revision projected into the client slots. */
    val revision: Long get() = (0..3).fold(0L) { value, index -> value or ((values[3 + index].toLong() and 0xffffL) shl (index * 16)) }

    /** Projected enabled property. */
    val enabled: Boolean get() = values[0] == 1

    /** Projected exclusion policy. */
    val excluding: Boolean get() = values[1] == 1

    /** Projected diagnostic key. */
    val status: String get() = DIAGNOSTICS.getOrNull(values[2]) ?: "idle"

    private fun synchronize() {
        if (level.isClientSide) return
        val port = owner ?: return
        // Ghost items are rebuilt only when the revision moved, so repeated ticks do not reset
        // them.
        if (projectedRevision != port.configurationRevision) {
            (0 until 9).forEach { ghost.setItem(it, identities.item(port.filterKey(it))) }
            projectedRevision = port.configurationRevision
        }
        values[8] = port.redstoneMode.ordinal
        values[9] = if (port.redstonePowered) 1 else 0
        values[10] = if (port.active) 1 else 0
        values[11] = if (port.redstoneLatched) 1 else 0
        values[0] = if (port.enabled) 1 else 0; values[1] = if (port.excluding) 1 else 0
        // indexOf gives -1 for an unlisted diagnostic, which coerces to 0, read back as "idle".
        values[2] = DIAGNOSTICS.indexOf(port.diagnostic).coerceAtLeast(0)
        // Data slots reach the client as 16-bit values, so the revision is split into four pieces.
        // For example, 65537 becomes values[3] = 1 and values[4] = 1; the revision getter masks
        // each piece with 0xffff and ORs them back to 65537.
        repeat(4) { values[it + 3] = ((port.configurationRevision ushr (it * 16)) and 0xffffL).toInt() }
        // The packet goes only while this is the player's open menu; sentRevision is left
        // unchanged otherwise, so a later call retries.
        if (sentRevision != port.configurationRevision && player is ServerPlayer && player.containerMenu == this) {
            sentRevision = port.configurationRevision
            PacketDistributor.sendToPlayer(
                player, TransferFilterStatePayload(
                    containerId, session, sentRevision, List(9) { slot -> port.filterKey(slot) }))
        }
    }

    /** Applies a filter snapshot from the server unless it is older than the last one received. */
    fun applyFilters(payload: TransferFilterStatePayload) {
        // An equal revision is still accepted, so a resent snapshot is applied again.
        if (level.isClientSide && payload.menu == containerId && payload.session == session && payload.revision >= receivedRevision) {
            receivedRevision = payload.revision
            filterKeys = payload.keys.toList()
        }
    }

    /**
     * Runs synchronize() first so that super sends the freshly projected values.
     */
    override fun broadcastChanges() {
        synchronize()
        super.broadcastChanges()
    }
    /**
     * The client always returns true; the server requires the same block entity and kind, no node
     * problem, build and interact rights, and a distance within 8 blocks of the block centre (64 =
     * 8²).
     */
    override fun stillValid(player: Player) = if (level.isClientSide) true else (
        player.isAlive && player.level() == level && level.hasChunkAt(position) && level.getBlockEntity(
            position
        ) === owner
    ) && owner?.kind == kind && owner?.nodeProblem == null && player.mayBuild() && player.mayInteract(
        level,
        position
    ) && player.distanceToSqr(position.x + 0.5, position.y + 0.5, position.z + 0.5) <= 64.0
    /** Admits server-side actions from a valid player, at most 16 per game tick. */
    private fun admit(player: Player): Boolean {
        if (level.isClientSide || !stillValid(player) || owner?.configurationValid != true) return false
        if (changesAt != level.gameTime) {
            changesAt = level.gameTime
            changes = 0
        }
        // Post-increment lets counts 0 to 15 pass, so the 17th call in one tick returns false.
        return changes++ < 16
    }

    /** Applies a compare-and-swap payload after the same action admission used by other controls. */
    fun configure(player: Player, payload: TransferFilterPayload) {
        // Acts as a compare-and-swap: a payload built against an older revision is ignored.
        // admit() runs last, so rejected mismatches do not use up the tick budget.
        if (payload.menu != containerId || payload.session != session || payload.revision != owner?.configurationRevision || !admit(player)) return
        owner?.configureResource(payload.slot, payload.key)
        broadcastChanges()
    }

    override fun clicked(slot: Int, button: Int, type: ClickType, player: Player) {
        // Only ghost slots 0 to 8 are intercepted; every other slot keeps vanilla behaviour.
        if (slot !in 0..8) return super.clicked(slot, button, type, player)
        if (type == ClickType.PICKUP && button in 0..1 && admit(player)) {
            // Left click (button 0) uses the carried stack as the filter, and right click (button
            // 1) clears it; the carried stack itself is never consumed.
            val cursor = if (button == 1) ItemStack.EMPTY else carried
            configureHeld(slot, cursor)
            broadcastChanges()
        }
    }
    override fun clickMenuButton(player: Player, id: Int): Boolean {
        if (!admit(player)) return false
        // Button 2 flips only the menu's own contents mode (0 and 1 swap). Buttons 10 to 13 pick
        // redstone modes 0 to 3, so id 12 selects entries[2].
        when (id) {
            0 -> owner?.toggleEnabled()
            1 -> owner?.toggleExcluding()
            2 -> values[7] = 1 - values[7]
            in 10..13 -> owner?.selectRedstone(PortRedstoneMode.entries[id - 10])
            else -> return false
        }
        broadcastChanges()
        return true
    }
    // Shift-click puts the clicked stack into the first empty filter slot.
    override fun quickMoveStack(player: Player, index: Int): ItemStack {
        // Always returns EMPTY, so the source stack never moves and vanilla's repeated shift-click
        // loop stops.
        if (index in 9..<slots.size && admit(player)) {
            // Picks the lowest index with no port filter; when all nine are set, nothing changes.
            val empty = (0 until 9).firstOrNull { owner?.filterKey(it) == null }
            if (empty != null && slots[index].hasItem()) configureHeld(empty, slots[index].item)
            broadcastChanges()
        }
        return ItemStack.EMPTY
    }
    private fun configureHeld(slot: Int, stack: ItemStack) {
        val key = identities.fromItem(stack, contentsMode)
        // An empty stack writes its key straight through. A non-empty stack with no resolvable key
        // leaves the filter as it is and reports "empty_container" instead.
        if (stack.isEmpty || key != null) owner?.configureResource(
            slot,
            key
        ) else owner?.setDiagnostic("empty_container")
    }

    companion object {
        /**
         * The list order defines the indices stored in values[2] and read by status.
         */
        val DIAGNOSTICS = listOf(
            "idle", "disabled", "offline", "no_storage", "exposed", "filter_required", "transferring",
            "waiting_space", "waiting_budget", "configuration_unknown", "transfer_error", "unsupported_storage",
            "machine_busy", "invalid_filter", "empty_container", "waiting_redstone",
        )

        fun open(level: Level, position: BlockPos, player: Player): net.minecraft.world.InteractionResult {
            if (player is ServerPlayer) {
                val node = level.getBlockEntity(position) as? TransferPortBlockEntity
                    ?: return net.minecraft.world.InteractionResult.FAIL
                // Applies the same build and interact rights that stillValid() later enforces.
                if (!player.mayBuild() || !player.mayInteract(level, position)) return net.minecraft.world.InteractionResult.FAIL
                val session = UUID.randomUUID()
                // The extra buffer carries position, session and kind, the same values the server
                // menu is built from.
                player.openMenu(SimpleMenuProvider({ id, inv, _ -> TransferPortMenu(id, inv, position, session, node.kind) }, node.blockState.block.name)) {
                    it.writeBlockPos(position); it.writeUUID(session); it.writeEnum(node.kind)
                }
            }
            // Returns success on both sides; the server path returns FAIL earlier when the block
            // entity or permissions are missing.
            return net.minecraft.world.InteractionResult.sidedSuccess(level.isClientSide)
        }
    }
}

/*
 * Each tick follows a fixed order: observeRedstone records the neighbour signal and latches rising
 * edges, then tick turns that and the mode into open or shut, clears the latch, and either writes
 * a diagnostic or schedules the port. transfer, run when WorldTransferPorts calls it, resolves the
 * network storage and the faced block's handlers and runs one Moves pass. The filters and
 * excluding flag, read through accepts, decide which keys may move in either direction. Every
 * configuration change goes through configured, which moves the revision on and marks the entity
 * dirty.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.api.platform.FluidResourceCodec
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.application.storage.AggregatedStorage
import dev.caltalin.domain.resource.PortRedstoneMode
import dev.caltalin.domain.resource.TransferPortKind
import dev.caltalin.infrastructure.network.StorageStatus
import dev.caltalin.infrastructure.network.WorldStorageAccess
import dev.caltalin.infrastructure.registry.NexusBlockEntities
import dev.caltalin.infrastructure.transferport.WorldTransferPorts
import net.minecraft.core.BlockPos
import net.minecraft.core.HolderLookup
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.Tag
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.block.state.BlockState
import net.neoforged.neoforge.capabilities.Capabilities
import net.neoforged.neoforge.fluids.capability.IFluidHandler
import net.neoforged.neoforge.items.IItemHandler

/**
 * A transfer port: nine filter keys used as an allow or a deny list, an enabled flag and a
 * redstone mode, each change moving the configuration revision on. Each tick an open port asks
 * WorldTransferPorts for a transfer, which moves items and fluids between the network's storage
 * and the block the port faces: out of the network for EXPORT, into it for IMPORT.
 */
class TransferPortBlockEntity(position: BlockPos, state: BlockState) : NexusNodeBlockEntity(position, state, NexusBlockEntities.transferPort.get()) {
    /**
     * Read from the current block each time, so it follows the block type rather than saved data.
     */
    val kind: TransferPortKind get() = (blockState.block as TransferPortBlock).kind
    /**
     * A null slot is empty; only membership counts, so slot order has no effect on what moves.
     */
    private val filters = arrayOfNulls<ResourceKey>(9)
    /**
     * Starts at 0, is saved and loaded, and rises once for every accepted change.
     */
    var configurationRevision = 0L
        private set
    /**
     * True by default, and loading also treats a missing key as true.
     */
    var enabled = true
        private set
    var excluding = false
        private set
    var redstoneMode = PortRedstoneMode.IGNORE
        private set
    /**
     * The signal level seen at the last observation, compared with the next one to detect a rising
     * edge.
     */
    var redstonePowered = false
        private set

    /** A rising signal seen since the last tick: a pulse shorter than a tick still opens a HIGH port once. */
    var redstoneLatched = false
        private set

    /** Enabled, with the redstone mode letting it move on its last tick. */
    var active = false
        private set
    /**
     * Set by tick, transfer and a rejected filter; it is not saved, so it restarts as "idle".
     */
    var diagnostic = "idle"
        private set

    /** False when the saved configuration could not be read: the port then neither moves nor takes changes. */
    var configurationValid = true
        private set

    fun filterKey(slot: Int): ResourceKey? = filters.getOrNull(slot)

    /** Sets a filter slot, or clears it with null; only items and fluids can be filtered. */
    fun configureResource(slot: Int, key: ResourceKey?) {
        // A slot outside 0..8, or a key of any type other than item or fluid, is rejected with a
        // diagnostic and leaves the revision unchanged; a null key clears the slot.
        if (slot !in filters.indices || key != null && key.type != ResourceTypeId.ITEM && key.type != ResourceTypeId.FLUID) return setDiagnostic("invalid_filter")
        filters[slot] = key
        configured()
    }

    fun toggleEnabled() = configured { enabled = !enabled }

    fun toggleExcluding() = configured { excluding = !excluding }

    fun selectRedstone(mode: PortRedstoneMode) = configured { redstoneMode = mode }

    fun setDiagnostic(key: String) {
        diagnostic = key
    }

    /**
     * The default no-op change lets configureResource count a filter edit it has already applied.
     */
    private fun configured(change: () -> Unit = {}) {
        change()
        configurationRevision++
        setChanged()
    }

    fun observeRedstone() {
        // With no level the method returns without touching either flag.
        val powered = level?.hasNeighborSignal(blockPos) ?: return
        // The latch is set only on a false-to-true step: off then on sets it, while on then on
        // does not.
        if (powered && !redstonePowered) redstoneLatched = true
        redstonePowered = powered
    }

    override fun onLoad() {
        super.onLoad()
        // Reads the signal once on load, so a port placed or loaded beside a powered source
        // latches straight away.
        if (level is ServerLevel) observeRedstone()
    }

    fun tick() {
        // HIGH also opens on the latch, so a pulse that came and went between two ticks still
        // opens the port.
        val open = when (redstoneMode) {
            PortRedstoneMode.IGNORE -> true
            PortRedstoneMode.HIGH -> redstonePowered || redstoneLatched
            PortRedstoneMode.LOW -> !redstonePowered
            PortRedstoneMode.NEVER -> false
        }
        // Cleared on every tick whatever the mode, so one pulse opens at most one tick.
        redstoneLatched = false
        active = enabled && open
        // The checks run in order, so an unreadable configuration is reported even when the port
        // is disabled or shut.
        when {
            !configurationValid -> setDiagnostic("configuration_unknown")
            !enabled -> setDiagnostic("disabled")
            !open -> setDiagnostic("waiting_redstone")
            else -> WorldTransferPorts.schedule(this)
        }
    }

    /** One tick's transfer: at most a stack of items and a bucket of fluid. */
    fun transfer() {
        // Only the server moves anything; on the client this does nothing.
        val level = level as? ServerLevel ?: return
        val access = WorldStorageAccess(level, blockPos).resolve()
        val storage = access.storage
        val facing = blockState.getValue(TransferPortBlock.FACING)
        val target = blockPos.relative(facing)
        // Handlers are asked on the target's face that points back at the port.
        val items = Capabilities.ItemHandler.BLOCK.getCapability(level, target, null, null, facing.opposite)
        val fluids = Capabilities.FluidHandler.BLOCK.getCapability(level, target, null, null, facing.opposite)
        // The first failing check sets the diagnostic. An allow list with all nine slots empty
        // gives "filter_required", but a deny list with no entries accepts every key.
        diagnostic = when {
            access.stamp.status != StorageStatus.ONLINE || nodeProblem != null -> "offline"
            storage == null || access.stamp.cores.isEmpty() -> "no_storage"
            items == null && fluids == null -> "unsupported_storage"
            !excluding && filters.all { it == null } -> "filter_required"
            else -> {
                val moves = Moves(level.registryAccess(), storage)
                items?.let { if (kind == TransferPortKind.EXPORT) moves.exportItems(it) else moves.importItems(it) }
                fluids?.let { if (kind == TransferPortKind.EXPORT) moves.exportFluids(it) else moves.importFluids(it) }
                // Any commit gives "transferring"; a matching key that moved nothing gives
                // "waiting_space"; no match at all gives "idle".
                if (moves.moved) "transferring" else if (moves.wanted) "waiting_space" else "idle"
            }
        }
    }

    /**
     * Membership XOR excluding: a listed key passes only when excluding is false, and an unlisted
     * key passes only when it is true.
     */
    private fun accepts(key: ResourceKey): Boolean = (key in filters) != excluding

    /** The moves of one transfer; each is made in the block first, then exactly what it took is committed in storage. */
    private inner class Moves(registries: HolderLookup.Provider, private val storage: AggregatedStorage) {
        private val itemCodec = ItemResourceCodec(registries)
        private val fluidCodec = FluidResourceCodec(registries)
        var moved = false
        var wanted = false

        /**
         * Lists what the network holds of the given type, filtered by the same accepts rule.
         */
        private fun candidates(type: ResourceTypeId) = storage.available().filter { (key, _) -> key.type == type && accepts(key) }

        private fun store(key: ResourceKey, amount: Long) {
            // Called only with what room reported and the block actually released, so the
            // insertion is expected to succeed.
            if (amount > 0L) storage.prepareInsertion(ResourceStack(key, amount))!!.commit().also { moved = true }
        }

        private fun take(key: ResourceKey, amount: Long) {
            // Commits exactly the amount the block took, so storage and block stay in step.
            if (amount > 0L) storage.prepareExtraction(ResourceStack(key, amount)).commit().also { moved = true }
        }

        /** Room for up to amount of key in storage; 0 when it has none or takes no such resource. */
        private fun room(key: ResourceKey, amount: Long): Long = storage.prepareInsertion(ResourceStack(key, amount))?.amount ?: 0L

        fun exportItems(handler: IItemHandler) {
            // One budget of 64 is shared by all keys on this tick.
            var left = ITEMS_PER_TICK
            for ((key, available) in candidates(ResourceTypeId.ITEM)) {
                if (left == 0) break
                wanted = true
                val stack = itemCodec.stack(key)
                // For example, 200 available, 64 left and a stack size of 16 offers 16.
                val offered = minOf(available, left.toLong(), stack.maxStackSize.toLong()).toInt()
                var rest = stack.copyWithCount(offered)
                // Each slot gets what the earlier slots refused; rest ends as the part that fit
                // nowhere.
                for (slot in 0 until handler.slots) rest = handler.insertItem(slot, rest, false)
                // If 16 were offered and 4 came back, 12 are taken from storage and 52 remain in
                // the budget.
                take(key, (offered - rest.count).toLong())
                left -= offered - rest.count
            }
        }

        fun importItems(handler: IItemHandler) {
            var left = ITEMS_PER_TICK
            for (slot in 0 until handler.slots) {
                val held = handler.getStackInSlot(slot)
                // Once the budget is spent, the remaining slots are skipped rather than the loop
                // being stopped.
                if (left == 0 || held.isEmpty) continue
                val key = itemCodec.key(held)
                if (!accepts(key)) continue
                wanted = true
                // For example, 40 held, 64 left and room for 30 asks the slot for 30.
                val fits = room(key, minOf(held.count, left).toLong()).toInt()
                // The slot may give fewer than fits; only what it actually gave is stored and
                // counted.
                val taken = if (fits > 0) handler.extractItem(slot, fits, false).count else 0
                store(key, taken.toLong())
                left -= taken
            }
        }

        fun exportFluids(handler: IFluidHandler) {
            // Fluid has its own budget of 1,000 for this tick, separate from the item budget.
            var left = FLUID_PER_TICK
            for ((key, available) in candidates(ResourceTypeId.FLUID)) {
                if (left == 0) break
                wanted = true
                // The amount is capped by the budget before the Int conversion, and fill returns
                // how much the handler took.
                val filled = handler.fill(fluidCodec.stack(key).copyWithAmount(minOf(available, left.toLong()).toInt()), IFluidHandler.FluidAction.EXECUTE)
                take(key, filled.toLong())
                left -= filled
            }
        }

        fun importFluids(handler: IFluidHandler) {
            var left = FLUID_PER_TICK
            for (tank in 0 until handler.tanks) {
                val held = handler.getFluidInTank(tank)
                if (left == 0 || held.isEmpty) continue
                val key = fluidCodec.key(held)
                if (!accepts(key)) continue
                wanted = true
                val fits = room(key, minOf(held.amount, left).toLong()).toInt()
                // Drains the held fluid by amount, limited to the room storage reported.
                val drained = if (fits > 0) handler.drain(held.copyWithAmount(fits), IFluidHandler.FluidAction.EXECUTE).amount else 0
                store(key, drained.toLong())
                left -= drained
            }
        }
    }

    override fun saveAdditional(tag: CompoundTag, registries: HolderLookup.Provider) {
        super.saveAdditional(tag, registries)
        // Only filled slots are written, each with its index, so empty slots are left out.
        tag.put("filters", ListTag().apply {
            filters.forEachIndexed { slot, key ->
                if (key != null) add(CompoundTag().apply { putInt("slot", slot); putString("type", key.type.value); putString("id", key.id); putString("components", key.components) })
            }
        })
        tag.putBoolean("enabled", enabled)
        tag.putBoolean("excluding", excluding)
        // Written by enum name and read back with valueOf.
        tag.putString("redstone", redstoneMode.name)
        tag.putLong("revision", configurationRevision)
    }

    /** A configuration that does not read (an unknown redstone mode, a malformed key) leaves the port invalid. */
    override fun loadAdditional(tag: CompoundTag, registries: HolderLookup.Provider) {
        super.loadAdditional(tag, registries)
        configurationValid = try {
            // Clearing first means slots missing from the tag load as empty.
            filters.fill(null)
            tag.getList("filters", Tag.TAG_COMPOUND.toInt()).forEach {
                val entry = it as CompoundTag
                filters[entry.getInt("slot")] = ResourceKey(ResourceTypeId(entry.getString("type")), entry.getString("id"), entry.getString("components"))
            }
            // An unknown mode name makes valueOf throw IllegalArgumentException, which marks the
            // configuration invalid.
            redstoneMode = if (tag.contains("redstone")) PortRedstoneMode.valueOf(tag.getString("redstone")) else PortRedstoneMode.IGNORE
            true
        } catch (_: IllegalArgumentException) {
            false
        }
        // These lie outside the try block, so they load even when the filters or mode did not; a
        // missing excluding or revision reads as false and 0.
        enabled = !tag.contains("enabled") || tag.getBoolean("enabled")
        excluding = tag.getBoolean("excluding")
        configurationRevision = tag.getLong("revision")
    }

    companion object {
        /**
         * ITEMS_PER_TICK is the item budget and FLUID_PER_TICK the fluid budget for each direction
         * on one transfer.
         */
        private const val ITEMS_PER_TICK = 64
        private const val FLUID_PER_TICK = 1_000
    }
}

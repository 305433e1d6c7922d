package dev.caltalin.infrastructure.external

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.platform.FluidResourceCodec
import dev.caltalin.api.platform.NexusResourceStorage
import dev.caltalin.api.platform.NexusResourceStorageAdapter
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.api.resource.addExact
import dev.caltalin.application.storage.StorageUnit
import dev.caltalin.infrastructure.registry.NexusAttachments
import net.minecraft.core.Direction
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.Container
import net.minecraft.world.item.Item
import net.minecraft.world.level.block.entity.BlockEntity
import net.neoforged.neoforge.fluids.capability.IFluidHandler
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction

/**
 * A store outside the network that an external interface reaches, holding one type of resource;
 * the network reads it and moves resources in and out of it as one of its storage units.
 */
abstract class ExternalResourceStorage(val level: ServerLevel, val entity: BlockEntity, val side: Direction) : StorageUnit {
    /**
     * The one type this store holds. Capacity for any other type reports zero.
     */
    abstract val resourceType: ResourceTypeId

    /** The store's dimension, a bar, then its packed block position. */
    val address: String get() = "${level.dimension().location()}|${entity.blockPos.asLong()}"

    /**
     * Amounts by key. Several slots or tanks of the same resource add into one entry.
     */
    abstract fun contents(): Map<ResourceKey, Long>

    abstract fun capacity(): Long

    override fun stored(): Map<ResourceKey, Long> = contents()

    override fun capacity(type: ResourceTypeId): Long = if (type == resourceType) capacity() else 0L

    /** After the network changed the store, its interfaces read it again instead of their cached view. */
    protected fun changed() = level.getData(NexusAttachments.externalNetworks).invalidate(address)
}

/** A vanilla inventory (a chest): items by slot; each slot holds at most a stack of its item. */
class NativeExternalInventory(level: ServerLevel, entity: BlockEntity, side: Direction, private val container: Container) :
    ExternalResourceStorage(level, entity, side) {
    /**
     * Built from the level's registries so item keys match the ones the rest of the network uses.
     */
    private val codec = ItemResourceCodec(level.registryAccess())

    override val resourceType = ResourceTypeId.ITEM

    override fun contents(): Map<ResourceKey, Long> = LinkedHashMap<ResourceKey, Long>().apply {
        for (slot in 0 until container.containerSize) container.getItem(slot).takeUnless { it.isEmpty }?.let { addExact(codec.key(it), it.count.toLong()) }
    }

    /**
     * The sum of per-slot limits, so a 27-slot chest whose slots all take 64 reports 1728.
     */
    override fun capacity(): Long = (0 until container.containerSize).sumOf { limit(it).toLong() }

    /**
     * An empty slot counts as a default-size stack, a filled one as its item's stack size, and
     * both are capped by the container. A slot of 16-stacking items in a 64-limit chest gives 16.
     */
    private fun limit(slot: Int): Int = container.getItem(slot).let { minOf(container.maxStackSize, if (it.isEmpty) Item.DEFAULT_MAX_STACK_SIZE else it.maxStackSize) }

    /** Takes from the slots holding the item; stores into them first, then into empty slots. */
    override fun apply(changes: Map<ResourceKey, Long>) {
        for ((key, delta) in changes) {
            var remaining = Math.abs(delta)
            // The slot list is rebuilt for each key, so empty slots filled by an earlier key are
            // no longer offered.
            val slots = (0 until container.containerSize).filter { !container.getItem(it).isEmpty && codec.key(container.getItem(it)) == key } +
                if (delta > 0) (0 until container.containerSize).filter { container.getItem(it).isEmpty } else emptyList()
            for (slot in slots) {
                if (remaining == 0L) break
                val held = container.getItem(slot)
                // Taking is bounded by what the slot holds and storing by its remaining room. Both
                // bounds fit in Int, so toInt cannot truncate.
                val moved = minOf(remaining, if (delta < 0) held.count.toLong() else (limit(slot) - held.count).toLong()).toInt()
                // Full slots on insertion, or slots emptied meanwhile, are skipped.
                if (moved <= 0) continue
                // Taking lowers the count of the held stack. Storing builds a fresh stack from the
                // key, which also works for an empty slot.
                container.setItem(slot, if (delta < 0) held.copyWithCount(held.count - moved) else codec.stack(key, held.count + moved))
                remaining -= moved
            }
            // The changes were sized against an earlier read. If the slots no longer hold or fit
            // them, this throws.
            check(remaining == 0L) { "External inventory changed after the transfer was prepared" }
        }
        // Marks the container for saving before cached views of this address are dropped.
        container.setChanged()
        changed()
    }
}

/** Tanks of a block's fluid handler. */
class ExternalFluidStorage(level: ServerLevel, entity: BlockEntity, side: Direction, private val handler: IFluidHandler) :
    ExternalResourceStorage(level, entity, side) {
    private val codec = FluidResourceCodec(level.registryAccess())

    override val resourceType = ResourceTypeId.FLUID

    override fun contents(): Map<ResourceKey, Long> = LinkedHashMap<ResourceKey, Long>().apply {
        for (tank in 0 until handler.tanks) handler.getFluidInTank(tank).takeUnless { it.isEmpty }?.let { addExact(codec.key(it), it.amount.toLong()) }
    }

    /**
     * Tank capacities are summed as Long, so many Int-sized tanks cannot overflow the total.
     */
    override fun capacity(): Long = (0 until handler.tanks).sumOf { handler.getTankCapacity(it).toLong() }

    /**
     * A simulated fill of one unit probes the handler without moving anything.
     */
    override fun accepts(key: ResourceKey) = handler.fill(codec.stack(key, 1), FluidAction.SIMULATE) > 0

    override fun apply(changes: Map<ResourceKey, Long>) {
        for ((key, delta) in changes) {
            // toIntExact throws for amounts the Int-based fluid handler cannot carry.
            val amount = Math.toIntExact(Math.abs(delta))
            val moved = if (delta < 0) handler.drain(codec.stack(key, amount), FluidAction.EXECUTE).amount else handler.fill(codec.stack(key, amount), FluidAction.EXECUTE)
            // A partial drain or fill fails the transfer.
            check(moved == amount) { "External tank changed after the transfer was prepared" }
        }
        changed()
    }
}

/** A store of another resource type that a platform adapter finds on a block, such as a chemical tank. */
class ExternalCapabilityStorage(level: ServerLevel, side: Direction, val adapter: NexusResourceStorageAdapter, val storage: NexusResourceStorage) :
    ExternalResourceStorage(level, storage.entity, side) {
    override val resourceType = storage.resourceType

    override fun contents(): Map<ResourceKey, Long> = storage.contents()

    override fun capacity(): Long = storage.capacity()

    /**
     * The flag is true here and false in apply, so this only probes with one unit.
     */
    override fun accepts(key: ResourceKey) = storage.insert(key, 1, true) > 0

    override fun apply(changes: Map<ResourceKey, Long>) {
        for ((key, delta) in changes) {
            // For extraction, -delta is the positive amount to take.
            val moved = if (delta < 0) storage.extract(key, -delta, false) else storage.insert(key, delta, false)
            check(moved == Math.abs(delta)) { "External storage changed after the transfer was prepared" }
        }
        entity.setChanged()
        changed()
    }
}

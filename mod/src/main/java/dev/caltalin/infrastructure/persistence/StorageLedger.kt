package dev.caltalin.infrastructure.persistence

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.api.resource.addExact
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.Tag

/** The amounts a storage record holds, by resource, within its capacities by resource type. */
class StorageLedger(val capacities: Map<ResourceTypeId, Long>, private val changed: () -> Unit) {
    /**
     * Insertion order is kept, so write lists amounts in the order they were first stored.
     */
    private val amounts = linkedMapOf<ResourceKey, Long>()

    /** Counts the changes made while loaded, so a view of the amounts can tell it is stale. */
    var revision = 0L
        /**
         * revision is not saved. It restarts at zero on each load, so it only compares views taken
         * within one load.
         */
        private set

    /**
     * A copy, so later calls to apply do not change a snapshot already handed out.
     */
    fun snapshot(): Snapshot = Snapshot(amounts.toMap())

    /** Adds each delta to its amount; an amount that reaches zero is dropped. */
    fun apply(changes: Map<ResourceKey, Long>) {
        changes.forEach { (key, delta) -> amounts.addExact(key, delta) }
        // revision and changed move once per call, even for an empty map of changes.
        revision++
        changed()
    }

    data class Snapshot(val stored: Map<ResourceKey, Long>)

    fun write(): CompoundTag = CompoundTag().apply {
        put("capacities", ListTag().apply {
            capacities.forEach { (type, capacity) -> add(CompoundTag().apply { putString("type", type.value); putLong("capacity", capacity) }) }
        })
        put("stored", ListTag().apply {
            amounts.forEach { (key, amount) ->
                add(CompoundTag().apply {
                    putString("type", key.type.value); putString("id", key.id); putString("components", key.components); putLong("amount", amount)
                })
            }
        })
    }

    companion object {
        fun read(tag: CompoundTag, changed: () -> Unit): StorageLedger {
            // If a type appears twice, the later entry wins.
            val capacities = tag.getList("capacities", Tag.TAG_COMPOUND.toInt()).associate {
                val entry = it as CompoundTag
                ResourceTypeId(entry.getString("type")) to entry.getLong("capacity")
            }
            return StorageLedger(capacities, changed).apply {
                tag.getList("stored", Tag.TAG_COMPOUND.toInt()).forEach {
                    val entry = it as CompoundTag
                    // Loaded amounts are set directly: no changed, no revision step and no
                    // capacity check.
                    amounts[ResourceKey(ResourceTypeId(entry.getString("type")), entry.getString("id"), entry.getString("components"))] = entry.getLong("amount")
                }
            }
        }
    }
}

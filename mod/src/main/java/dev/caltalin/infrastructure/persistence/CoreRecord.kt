package dev.caltalin.infrastructure.persistence

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.application.storage.AggregatedStorage
import dev.caltalin.application.storage.StorageUnit
import java.util.UUID
import net.minecraft.nbt.CompoundTag

/**
 * A storage core's record: its ledger of stored resources. A record being evacuated (a drive
 * emptied before it is taken out) takes nothing more in: its room is what it already holds.
 */
class CoreRecord(override val id: UUID, val ledger: StorageLedger) : StoredRecord, StorageUnit {
    constructor(id: UUID, capacities: Map<ResourceTypeId, Long>, changed: () -> Unit) : this(id, StorageLedger(capacities, changed))

    var evacuating = false

    override fun stored(): Map<ResourceKey, Long> = ledger.snapshot().stored

    override fun capacity(type: ResourceTypeId): Long =
        if (evacuating) stored().filterKeys { it.type == type }.values.fold(0L, Math::addExact) else ledger.capacities[type] ?: 0L

    override fun apply(changes: Map<ResourceKey, Long>) = ledger.apply(changes)

    /** Moves into target what it takes of amount of key held here. */
    fun moveInto(target: AggregatedStorage, key: ResourceKey, amount: Long) {
        // A null preparation means nothing fits. The target commits before this ledger is reduced,
        // so only what actually moved leaves here.
        val moved = target.prepareInsertion(ResourceStack(key, amount)) ?: return
        if (moved.amount == 0L) return
        moved.commit()
        apply(mapOf(key to -moved.amount))
    }

    fun write(): CompoundTag = CompoundTag().apply {
        putUUID("id", this@CoreRecord.id)
        put("ledger", ledger.write())
        // The flag is written only when it is set. On read, a missing key is taken as false.
        if (evacuating) putBoolean("evacuating", true)
    }

    companion object {
        fun read(tag: CompoundTag, changed: () -> Unit): CoreRecord =
            CoreRecord(tag.getUUID("id"), StorageLedger.read(tag.getCompound("ledger"), changed)).apply { evacuating = tag.getBoolean("evacuating") }
    }
}

package dev.caltalin.infrastructure.persistence

import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.application.storage.StorageUnit
import java.util.UUID
import net.minecraft.nbt.CompoundTag

/** A storage core's record: its ledger of stored resources, which a network's storage is made of. */
class CoreRecord(override val id: UUID, val ledger: StorageLedger) : StoredRecord, StorageUnit by ledger {
    constructor(id: UUID, capacities: Map<ResourceTypeId, Long>, changed: () -> Unit) : this(id, StorageLedger(capacities, changed))

    fun write(): CompoundTag = CompoundTag().apply {
        putUUID("id", this@CoreRecord.id)
        put("ledger", ledger.write())
    }

    companion object {
        fun read(tag: CompoundTag, changed: () -> Unit): CoreRecord = CoreRecord(tag.getUUID("id"), StorageLedger.read(tag.getCompound("ledger"), changed))
    }
}

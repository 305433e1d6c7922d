package dev.caltalin.infrastructure.persistence

import java.util.UUID
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag

/**
 * Records of one kind by id, each claimed by at most one location: the block that holds it. A
 * released record stays saved, unclaimed, until a block claims it again.
 */
class RecordClaims<R : StoredRecord>(private val changed: () -> Unit) {
    private val records = linkedMapOf<UUID, R>()
    /**
     * Claims are keyed by record id. A record with no entry here is unclaimed.
     */
    private val claims = hashMapOf<UUID, CoreLocation>()

    val all: Collection<R> get() = records.values

    fun add(record: R, owner: CoreLocation): R {
        // add replaces any record with the same id and takes the claim, whoever held it before.
        records[record.id] = record
        claims[record.id] = owner
        changed()
        return record
    }

    fun find(id: UUID): R? = records[id]

    /** Where each claimed record's holder stands. */
    fun owners(): Map<UUID, CoreLocation> = claims.toMap()

    /** The record when it exists and nobody holds it; owner holds it from then on. */
    fun claim(id: UUID, owner: CoreLocation): R? {
        val record = records[id] ?: return null
        // A claimed record cannot be claimed again, even by the location that already holds it.
        if (id in claims) return null
        claims[id] = owner
        changed()
        return record
    }

    /** The record when owner holds it. */
    fun owned(id: UUID, owner: CoreLocation): R? = records[id]?.takeIf { claims[id] == owner }

    fun release(id: UUID, owner: CoreLocation) {
        // A release from a location that is not the owner does nothing.
        if (claims[id] == owner) {
            claims.remove(id)
            changed()
        }
    }

    fun write(record: (R) -> CompoundTag): ListTag = ListTag().apply {
        records.values.forEach { value ->
            add(record(value).apply { claims[value.id]?.let { put("owner", it.write()) } })
        }
    }

    fun read(list: ListTag, record: (CompoundTag) -> R) {
        list.forEach { value ->
            val tag = value as CompoundTag
            val read = record(tag)
            records[read.id] = read
            // Loading neither calls changed nor checks for records that were already present.
            if (tag.contains("owner")) claims[read.id] = CoreLocation.read(tag.getCompound("owner"))
        }
    }
}

package dev.caltalin.infrastructure.persistence

import java.util.UUID

/** A saved record, known by its id; the block that holds it keeps the id. */
interface StoredRecord {
    /**
     * RecordClaims keys both records and claims by this id.
     */
    val id: UUID
}

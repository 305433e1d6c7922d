package dev.caltalin.application.transfer

import java.util.UUID

/** Who holds one side of a boundary transfer: a kind, such as "minecraft:block", and an identity within it. */
data class BoundaryOwner(val kind: String, val identity: String)

/** What the durable copy of an owner says: the receipt it holds (null for none), or that it cannot be read. */
sealed interface BoundaryEvidence {
    /**
     * A null receipt means the owner holds none, which is distinct from Unavailable.
     */
    data class Receipt(val receipt: UUID?) : BoundaryEvidence

    data object Unavailable : BoundaryEvidence
}

/**
 * One side of a transfer across the network's boundary. A transfer marks its receipt on the
 * participant and flushes it, so that after a crash the durable receipt tells whether it happened.
 */
interface BoundaryParticipant {
    /**
     * Identifies whose durable copy is read back after a crash.
     */
    val owner: BoundaryOwner

    /**
     * A receipt that is marked but not flushed may be missing from the durable copy after a crash.
     */
    fun receipt(): UUID?

    fun mark(receipt: UUID)

    /** Makes the marked receipt durable, throwing when it could not be. */
    fun flush()
}

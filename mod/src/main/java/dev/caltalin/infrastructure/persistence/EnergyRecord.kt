package dev.caltalin.infrastructure.persistence

import java.util.UUID
import net.minecraft.nbt.CompoundTag

/**
 * An energy core's record: its buffer, and what came in and went out during the last game tick
 * that saw a transfer and the one before it, so a finished tick can still be read while the next
 * one runs.
 */
class EnergyRecord(override val id: UUID, val energy: EnergyBuffer) : StoredRecord {
    private var tick = 0L
    private var incoming = 0L
    private var outgoing = 0L
    /**
     * The earlier tick starts at Long.MIN_VALUE so that flow never matches it before the first
     * rollover. Tick and counters start at zero, so flow(0) reads zeros until a transfer happens.
     */
    private var earlier = Long.MIN_VALUE to (0L to 0L)

    constructor(id: UUID, capacity: Long, changed: () -> Unit) : this(id, EnergyBuffer(capacity, 0L, changed))

    /** Starts the counters afresh when gameTime is a new tick, keeping the finished tick's. */
    fun atTick(gameTime: Long) {
        // Calls within one tick keep adding up. Only the first call with a new gameTime rolls the
        // counters over. If ticks were skipped, earlier holds the last tick that saw a call, not
        // gameTime - 1.
        if (gameTime != tick) {
            earlier = tick to (incoming to outgoing)
            tick = gameTime
            incoming = 0L
            outgoing = 0L
        }
    }

    fun received(amount: Long) {
        incoming += amount
    }

    fun consumed(amount: Long) {
        outgoing += amount
    }

    /** (incoming, consumed) during tick; nothing when no transfer happened in it. */
    fun flow(tick: Long): Pair<Long, Long> = when (tick) {
        this.tick -> incoming to outgoing
        earlier.first -> earlier.second
        else -> 0L to 0L
    }

    /**
     * Only capacity and stored are saved. The flow counters start at zero after loading.
     */
    fun write(): CompoundTag = CompoundTag().apply {
        putUUID("id", this@EnergyRecord.id)
        putLong("capacity", energy.capacity)
        putLong("stored", energy.stored)
    }

    companion object {
        fun read(tag: CompoundTag, changed: () -> Unit): EnergyRecord =
            EnergyRecord(tag.getUUID("id"), EnergyBuffer(tag.getLong("capacity"), tag.getLong("stored"), changed))
    }
}

/** Stored energy up to a capacity; moves only what fits or what is there. */
class EnergyBuffer(val capacity: Long, stored: Long, private val changed: () -> Unit) {
    var stored: Long = stored
        private set

    fun receive(amount: Int, simulate: Boolean): Long {
        // With capacity 1000, stored 900 and amount 500, this accepts 100. The floor keeps a
        // negative amount or an overfull buffer from returning less than zero.
        val accepted = minOf(amount.toLong(), capacity - stored).coerceAtLeast(0L)
        // changed fires only when energy really moves, so a simulation or a zero move does not
        // mark the data as changed.
        if (!simulate && accepted > 0) {
            stored += accepted
            changed()
        }
        return accepted
    }

    fun extract(amount: Int, simulate: Boolean): Long {
        // With stored 30 and amount 50, this takes 30. A negative amount takes nothing.
        val taken = minOf(amount.toLong(), stored).coerceAtLeast(0L)
        if (!simulate && taken > 0) {
            stored -= taken
            changed()
        }
        return taken
    }
}

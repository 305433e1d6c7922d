package dev.caltalin.infrastructure.persistence

import java.util.UUID
import net.minecraft.nbt.CompoundTag
import net.minecraft.world.item.ItemStack

/**
 * A server's record, made for the network it was placed in: its storage core, the machines
 * installed in it and its energy buffer.
 */
class ServerRecord(
    override val id: UUID,
    val networkId: UUID,
    val core: CoreRecord?,
    val machines: MachineHostRecord,
    val power: EnergyRecord,
) : StoredRecord {
    val storage = Storage()

    /** The hardware held in the server's bays; the bays are not part of this record yet. */
    fun items(): List<ItemStack?> = emptyList()

    /** Every storage unit of the server. */
    inner class Storage {
        fun units(): List<CoreRecord> = listOfNotNull(core)
    }

    fun write(): CompoundTag = CompoundTag().apply {
        putUUID("id", this@ServerRecord.id)
        putUUID("network", networkId)
        core?.let { put("core", it.write()) }
        put("machines", machines.write())
        put("power", power.write())
    }

    companion object {
        fun read(tag: CompoundTag, changed: () -> Unit): ServerRecord = ServerRecord(
            tag.getUUID("id"),
            tag.getUUID("network"),
            if (tag.contains("core")) CoreRecord.read(tag.getCompound("core"), changed) else null,
            MachineHostRecord.read(tag.getCompound("machines"), changed),
            EnergyRecord.read(tag.getCompound("power"), changed),
        )
    }
}

package dev.caltalin.infrastructure.persistence

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.integration.nexus.NexusHardware
import java.util.UUID
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.Tag

/** Hardware in a server bay: the item it was made from and, for a drive, the storage record it carries. */
data class InstalledHardware(val item: ResourceKey, val drive: UUID? = null)

/**
 * A server's record, made for the network it was placed in: its storage core, the machines
 * installed in it, its energy buffer and the hardware in its bays (NexusHardware.bays). A drive's
 * record is a storage record of its own, found by id through drives.
 */
class ServerRecord(
    override val id: UUID,
    val networkId: UUID,
    val core: CoreRecord?,
    val machines: MachineHostRecord,
    val power: EnergyRecord,
    private val changed: () -> Unit = {},
    private val drives: (UUID) -> CoreRecord? = { null },
) : StoredRecord {
    val storage = Storage()
    // There is one slot per bay in NexusHardware.bays. A bay index outside that range throws in
    // install, drive and read.
    private val bays = arrayOfNulls<InstalledHardware>(NexusHardware.bays.size)

    /** The hardware held in the server's bays, by bay; null for an empty bay. */
    fun items(): List<InstalledHardware?> = bays.toList()

    fun install(bay: Int, hardware: InstalledHardware?) {
        // null empties the bay. Any hardware it replaces is dropped without being returned.
        bays[bay] = hardware
        changed()
    }

    // This is null for an empty bay, for hardware without a drive id, or when the drives lookup
    // finds nothing.
    fun drive(bay: Int): CoreRecord? = bays[bay]?.drive?.let(drives)

    /** What the installed hardware adds up to. */
    data class Specification(val memory: Long, val compute: Long, val supplyPower: Long, val idlePower: Long)

    fun specification(): Specification {
        // Definitions are keyed by the item id without the "nexus_storage:" prefix. Hardware with
        // no matching definition adds nothing to the totals.
        val installed = bays.mapNotNull { it?.let { hardware -> NexusHardware.definitions[hardware.item.id.removePrefix("nexus_storage:")] } }
        return Specification(installed.sumOf { it.memory }, installed.sumOf { it.compute }, installed.sumOf { it.supply }, installed.sumOf { it.power })
    }

    // Every installed machine costs the same MACHINE_MEMORY, so three machines use three times
    // that amount.
    val memoryUsed: Long get() = machines.machines().size * NexusHardware.MACHINE_MEMORY

    // This is the hardware's idle draw only. Installed machines do not change it, and it is
    // recomputed on every read.
    val consumedPower: Long get() = specification().idlePower

    /** Powered when its supplies cover what its hardware draws. */
    val powered: Boolean get() = specification().let { it.supplyPower > 0 && it.supplyPower >= it.idlePower }

    /** Every storage unit of the server: its core, then its drives by bay. */
    inner class Storage {
        /**
         * The core comes first, then the drives in bay order. Bays without a drive add nothing.
         */
        fun units(): List<CoreRecord> = listOfNotNull(core) + bays.indices.mapNotNull(::drive)
    }

    fun write(): CompoundTag = CompoundTag().apply {
        putUUID("id", this@ServerRecord.id)
        putUUID("network", networkId)
        core?.let { put("core", it.write()) }
        put("machines", machines.write())
        put("power", power.write())
        put("bays", ListTag().apply {
            bays.forEachIndexed { bay, hardware ->
                if (hardware != null) add(MachineHostRecord.writeKey(hardware.item).apply { putInt("bay", bay); hardware.drive?.let { putUUID("drive", it) } })
            }
        })
    }

    companion object {
        /**
         * By default the drives lookup finds nothing, so drive and Storage.units return no drives
         * unless a lookup is supplied.
         */
        fun read(tag: CompoundTag, changed: () -> Unit, drives: (UUID) -> CoreRecord? = { null }): ServerRecord = ServerRecord(
            tag.getUUID("id"),
            tag.getUUID("network"),
            if (tag.contains("core")) CoreRecord.read(tag.getCompound("core"), changed) else null,
            MachineHostRecord.read(tag.getCompound("machines"), changed),
            EnergyRecord.read(tag.getCompound("power"), changed),
            changed,
            drives,
        ).apply {
            tag.getList("bays", Tag.TAG_COMPOUND.toInt()).forEach {
                val entry = it as CompoundTag
                bays[entry.getInt("bay")] = InstalledHardware(MachineHostRecord.readKey(entry), if (entry.hasUUID("drive")) entry.getUUID("drive") else null)
            }
        }
    }
}

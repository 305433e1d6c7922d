/*
 * Keeps the list of machines installed in one host, in installation order, plus an optional fixed
 * machine that is set only at construction. install and remove change the list and call changed
 * only when something actually changes, and machines hands out a copy. write and read turn the
 * record into NBT and back. Each machine is written as its item key with an added "instance" UUID.
 * writeKey and readKey are shared with ServerRecord's bays.
 */
package dev.caltalin.infrastructure.persistence

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import java.util.UUID
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.Tag

/** The machines installed in a host, in installation order; a host may instead carry a fixed machine. */
class MachineHostRecord(override val id: UUID, private val changed: () -> Unit, val fixedMachine: ResourceKey? = null) : StoredRecord {
    /**
     * Holds instance ids with no repeats, because install refuses a duplicate id; the list order
     * is the installation order, and write keeps it.
     */
    private val machines = mutableListOf<InstalledMachine>()

    /**
     * Returns a copy, so callers cannot change the list without going through install and remove,
     * which report each change.
     */
    fun machines(): List<InstalledMachine> = machines.toList()

    /** False when a machine with that instance id is already installed. */
    fun install(machine: InstalledMachine): Boolean {
        // Compares only instance ids, so two machines made from the same item can both be
        // installed.
        if (machines.any { it.id == machine.id }) return false
        machines += machine
        changed()
        return true
    }

    fun remove(id: UUID): InstalledMachine? {
        // An unknown id returns null and leaves the list and the dirty state as they were.
        val machine = machines.firstOrNull { it.id == id } ?: return null
        machines -= machine
        changed()
        return machine
    }

    fun write(): CompoundTag = CompoundTag().apply {
        putUUID("id", this@MachineHostRecord.id)
        fixedMachine?.let { put("fixed", writeKey(it)) }
        put("machines", ListTag().apply {
            machines.forEach { machine -> add(writeKey(machine.item).apply { putUUID("instance", machine.id) }) }
        })
    }

    companion object {
        fun read(tag: CompoundTag, changed: () -> Unit): MachineHostRecord =
            MachineHostRecord(tag.getUUID("id"), changed, tag.getCompound("fixed").takeIf { tag.contains("fixed") }?.let(::readKey)).apply {
                tag.getList("machines", Tag.TAG_COMPOUND.toInt()).forEach {
                    val entry = it as CompoundTag
                    // Appends directly instead of calling install, so loading does not call
                    // changed and does not check for duplicate ids.
                    machines += InstalledMachine(entry.getUUID("instance"), readKey(entry))
                }
            }

        /** A machine's or a hardware's item key: type, item and components. */
        internal fun writeKey(key: ResourceKey): CompoundTag = CompoundTag().apply {
            // Uses "item" for the id, unlike the "id" field of ResourceNbtCodec, so the two key
            // formats cannot be read with each other's reader.
            putString("type", key.type.value); putString("item", key.id); putString("components", key.components)
        }

        internal fun readKey(tag: CompoundTag): ResourceKey =
            ResourceKey(ResourceTypeId(tag.getString("type")), tag.getString("item"), tag.getString("components"))
    }
}

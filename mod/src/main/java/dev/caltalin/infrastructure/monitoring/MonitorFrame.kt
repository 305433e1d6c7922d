/*
 * Holds one monitor snapshot of a network and turns it into an NBT compound and back. write stores
 * the scalar fields, then the eight long amounts under the keys in AMOUNTS, then jobs and
 * diagnostics as lists of compounds. read maps AMOUNTS back to longs and passes everything to the
 * constructor by position. Keys that are absent read as zero or empty through the CompoundTag
 * getters, so a partial tag still yields a frame.
 */
package dev.caltalin.infrastructure.monitoring

import dev.caltalin.domain.monitoring.NetworkDiagnostic
import dev.caltalin.domain.network.NetworkState
import java.util.UUID
import net.minecraft.core.HolderLookup
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.Tag
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemStack

/**
 * What a monitor shows of its network at one game tick: its status, memory, storage, energy and
 * power, jobs, servers, machines and diagnostics. The empty frame belongs to no network.
 */
data class MonitorFrame(
    val network: UUID? = null,
    val tick: Long = 0L,
    val status: String = NetworkState.OFFLINE.name,
    val memory: Long = 0L,
    val memoryCapacity: Long = 0L,
    val stored: Long = 0L,
    val storageCapacity: Long = 0L,
    val energy: Long = 0L,
    val energyCapacity: Long = 0L,
    val consumption: Long = 0L,
    val supply: Long = 0L,
    val activeJobs: Int = 0,
    val jobs: List<Job> = emptyList(),
    val servers: Int = 0,
    val poweredServers: Int = 0,
    val machines: Int = 0,
    val diagnostics: List<NetworkDiagnostic> = emptyList(),
) {
    /** A running job: what it makes, how many, and its progress in thousandths. */
    data class Job(val item: ItemStack, val amount: Long, val progress: Int)

    fun write(registries: HolderLookup.Provider): CompoundTag = CompoundTag().apply {
        network?.let { putUUID("network", it) }
        putLong("tick", tick)
        putString("status", status)
        /**
         * The values must appear in AMOUNTS order. Index 4 is energy and is written under
         * "energy"; swapping two entries would silently swap their values on the next read.
         */
        listOf(memory, memoryCapacity, stored, storageCapacity, energy, energyCapacity, consumption, supply)
            .forEachIndexed { index, value -> putLong(AMOUNTS[index], value) }
        putInt("activeJobs", activeJobs); putInt("servers", servers); putInt("poweredServers", poweredServers); putInt("machines", machines)
        put("jobs", ListTag().apply {
            jobs.forEach {
                add(CompoundTag().apply {
                    // Only the item's registry key and count are kept, so any components on the
                    // job's stack are lost on the round trip.
                    putString("item", BuiltInRegistries.ITEM.getKey(it.item.item).toString()); putInt("count", it.item.count)
                    putLong("amount", it.amount); putInt("progress", it.progress)
                })
            }
        })
        put("diagnostics", ListTag().apply {
            diagnostics.forEach {
                add(CompoundTag().apply {
                    putString("kind", it.kind.name); putLong("used", it.used); putLong("capacity", it.capacity); putLong("waiting", it.waiting)
                })
            }
        })
    }

    companion object {
        /**
         * This list fixes the key for each index in both write and read, so it must follow the
         * order of the long constructor parameters from memory through supply.
         */
        private val AMOUNTS = listOf("memory", "memoryCapacity", "stored", "storageCapacity", "energy", "energyCapacity", "consumption", "supply")

        fun read(tag: CompoundTag, registries: HolderLookup.Provider): MonitorFrame {
            val amounts = AMOUNTS.map(tag::getLong)
            // Arguments go by position, so amounts[0] to amounts[7] land on memory through supply
            // in constructor order.
            return MonitorFrame(
                if (tag.hasUUID("network")) tag.getUUID("network") else null,
                tag.getLong("tick"), tag.getString("status"),
                amounts[0], amounts[1], amounts[2], amounts[3], amounts[4], amounts[5], amounts[6], amounts[7],
                tag.getInt("activeJobs"),
                tag.getList("jobs", Tag.TAG_COMPOUND.toInt()).map {
                    val job = it as CompoundTag
                    Job(ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(job.getString("item"))), job.getInt("count")), job.getLong("amount"), job.getInt("progress"))
                },
                tag.getInt("servers"), tag.getInt("poweredServers"), tag.getInt("machines"),
                tag.getList("diagnostics", Tag.TAG_COMPOUND.toInt()).map {
                    val reading = it as CompoundTag
                    // valueOf throws IllegalArgumentException for a kind name that
                    // NetworkDiagnostic.Kind does not declare, so one bad entry fails the whole
                    // read.
                    NetworkDiagnostic(NetworkDiagnostic.Kind.valueOf(reading.getString("kind")), reading.getLong("used"), reading.getLong("capacity"), reading.getLong("waiting"))
                },
            )
        }
    }
}

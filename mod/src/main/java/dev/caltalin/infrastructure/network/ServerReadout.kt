package dev.caltalin.infrastructure.network

import dev.caltalin.api.hardware.HardwareKind
import java.util.UUID
import net.minecraft.core.BlockPos
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.world.item.ItemStack

/** Whether a server runs: it needs a processor, power that covers its hardware, and memory for its machines. */
enum class ServerStatus { READY, NO_PROCESSOR, UNPOWERED, OVERLOADED }

/** One bay: its index, the kind it takes and its number among bays of that kind, why its hardware cannot come out, and the inventory slots holding hardware it takes (a bit per slot). */
data class HardwareBayReadout(val index: Int, val kind: HardwareKind, val number: Int, val removalProblem: String, val compatibleSlots: Long)

/** A drive in a bay: what it stores against its capacities, and whether it is being evacuated, still holds anything, or is held by jobs. */
data class DriveReadout(
    val bay: Int, val items: Long, val itemCapacity: Long, val fluids: Long, val fluidCapacity: Long,
    val evacuating: Boolean, val occupied: Boolean, val reserved: Boolean,
)

/**
 * A server as the terminal shows it: which of the network's servers it is (index of total) and
 * where, its status and record (token), memory, power and compute, its bays and drives, and the
 * hardware items by bay.
 */
data class ServerReadout(
    val index: Int, val total: Int, val position: BlockPos, val dimension: String, val status: ServerStatus, val token: UUID,
    val memoryUsed: Long, val memory: Long, val power: Long, val supply: Long,
    val effectiveCompute: Long, val operationCost: Long, val idlePower: Long,
    val bays: List<HardwareBayReadout>, val drives: List<DriveReadout>, val items: List<ItemStack>,
) {
    /**
     * Write order must mirror read: the scalars, then seven longs, then bays, drives and items as
     * lists.
     */
    fun write(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarInt(index); buffer.writeVarInt(total); buffer.writeBlockPos(position); buffer.writeUtf(dimension)
        // writeEnum sends the ordinal, so reordering ServerStatus or HardwareKind constants
        // changes what both sides read.
        buffer.writeEnum(status); buffer.writeUUID(token)
        // Seven longs in constructor order; read takes them back by position, so reordering this
        // list swaps fields without any error.
        listOf(memoryUsed, memory, power, supply, effectiveCompute, operationCost, idlePower).forEach(buffer::writeLong)
        // Per bay: index, kind, number, removal problem, then the slot bitmask, e.g. 5 (bits 0 and
        // 2) means slots 0 and 2 hold hardware the bay takes.
        buffer.putList(bays) { writeVarInt(it.index); writeEnum(it.kind); writeVarInt(it.number); writeUtf(it.removalProblem); writeLong(it.compatibleSlots) }
        buffer.putList(drives) {
            writeVarInt(it.bay); listOf(it.items, it.itemCapacity, it.fluids, it.fluidCapacity).forEach(this::writeLong)
            writeBoolean(it.evacuating); writeBoolean(it.occupied); writeBoolean(it.reserved)
        }
        buffer.putList(items) { putStack(it) }
    }

    companion object {
        fun read(buffer: RegistryFriendlyByteBuf): ServerReadout = ServerReadout(
            buffer.readVarInt(), buffer.readVarInt(), buffer.readBlockPos(), buffer.readUtf(),
            buffer.readEnum(ServerStatus::class.java), buffer.readUUID(),
            buffer.readLong(), buffer.readLong(), buffer.readLong(), buffer.readLong(), buffer.readLong(), buffer.readLong(), buffer.readLong(),
            buffer.takeList { HardwareBayReadout(readVarInt(), readEnum(HardwareKind::class.java), readVarInt(), readUtf(), readLong()) },
            buffer.takeList { DriveReadout(readVarInt(), readLong(), readLong(), readLong(), readLong(), readBoolean(), readBoolean(), readBoolean()) },
            buffer.takeList { takeStack() },
        )
    }
}

/** The servers of a network together: how many, how many are powered, memory used and offered, power drawn and supplied. */
data class ClusterReadout(val members: Int, val powered: Int, val memoryUsed: Long, val memoryCapacity: Long, val consumedPower: Long, val supplyPower: Long) {
    /**
     * Two varints then four longs, in the order read passes them to the constructor.
     */
    fun write(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarInt(members); buffer.writeVarInt(powered)
        listOf(memoryUsed, memoryCapacity, consumedPower, supplyPower).forEach(buffer::writeLong)
    }

    companion object {
        fun read(buffer: RegistryFriendlyByteBuf): ClusterReadout =
            ClusterReadout(buffer.readVarInt(), buffer.readVarInt(), buffer.readLong(), buffer.readLong(), buffer.readLong(), buffer.readLong())
    }
}

/** A machine installed in a device: its instance id and its item. */
data class DeviceMachine(val id: UUID, val item: ItemStack)

/*
 * Backs a server block with a ServerRecord from CoreStorageData and lends that record's core,
 * storage units, power and machines to the storage, energy and machine owner roles. Record
 * lifecycle calls forward to data.hardware, and a successful claim also binds the network
 * identity. On load the entity fills empty space above it with its upper half. On the server it
 * also registers with the level's servers attachment, detaching again when removed or unloaded.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.infrastructure.fluid.StorageFluidCapability
import dev.caltalin.infrastructure.hardware.LoadedServers
import dev.caltalin.infrastructure.persistence.CoreLocation
import dev.caltalin.infrastructure.persistence.CoreRecord
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.persistence.EnergyRecord
import dev.caltalin.infrastructure.persistence.MachineHostRecord
import dev.caltalin.infrastructure.persistence.ServerRecord
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.registry.NexusBlockEntities

import java.util.UUID

import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf

internal class ServerBlockEntity(
    position: BlockPos,
    state: BlockState
) : ReferencedStorageBlockEntity<ServerRecord>(
    position,
    state,
    NexusBlockEntities.server.get(),
    recordKey = "nexusServer",
    identifierKey = "serverId"
), StorageOwner, EnergyOwner, MachineOwner {
    val fluids: StorageFluidCapability = StorageFluidCapability(this)

    override val machineLevel: Level?
        get() = level

    override fun machineRecord(): MachineHostRecord? = record()?.machines

    override val resourceLevel: Level?
        get() = level

    override fun storageRecord(): CoreRecord? = record()?.core

    /**
     * A missing record or missing storage yields an empty list rather than null.
     */
    override fun storageRecords(): List<CoreRecord> = record()?.storage?.units().orEmpty()

    override fun energyRecord(): EnergyRecord? = record()?.power

    override val installedMachinesMutable: Boolean
        get() = super<MachineOwner>.installedMachinesMutable

    override fun create(data: CoreStorageData, owner: CoreLocation): ServerRecord =
        data.hardware.create(checkNotNull(networkId), owner)

    override fun claim(data: CoreStorageData, id: UUID, owner: CoreLocation): ServerRecord? =
        data.hardware.claim(id, owner)?.also { bindNetworkIdentity(it.id) }

    override fun owned(data: CoreStorageData, id: UUID, owner: CoreLocation): ServerRecord? =
        data.hardware.owned(id, owner)

    override fun release(data: CoreStorageData, id: UUID, owner: CoreLocation) =
        data.hardware.release(id, owner)

    /**
     * Any one non-empty part counts, checked in order with short-circuiting: machines, a non-null
     * item slot, a unit with stored entries, positive energy.
     */
    override fun hasContents(record: ServerRecord): Boolean =
        record.machines.machines().isNotEmpty() ||
            record.items().any { it != null } ||
            record.storage.units().any { it.ledger.snapshot().stored.isNotEmpty() } ||
            record.power.energy.stored > 0L

    override fun onLoad() {
        super.onLoad()
        val current = level ?: return
        if (!current.isClientSide) {
            val upper = blockPos.above()
            // The upper half is placed only in bounds and onto air, so an occupied cell is never
            // overwritten, and a reload with the top present does nothing.
            if (current.isInWorldBounds(upper) && current.getBlockState(upper).isAir) {
                current.setBlockAndUpdate(upper, blockState.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER))
            }
        }
        (level as? ServerLevel)?.getData(NexusAttachments.servers)?.attach(this)
    }

    /**
     * The ServerLevel cast skips client levels, which never attached.
     */
    override fun setRemoved() {
        (level as? ServerLevel)?.getData(NexusAttachments.servers)?.detach(this)
        super.setRemoved()
    }

    override fun onChunkUnloaded() {
        (level as? ServerLevel)?.getData(NexusAttachments.servers)?.detach(this)
        super.onChunkUnloaded()
    }
}

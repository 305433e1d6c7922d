/*
 * Ties a capability storage block to a MachineHostRecord kept in CoreStorageData, through the
 * ReferencedStorageBlockEntity base keyed by referenceId. The overrides let the base create,
 * claim, check and release hosts in data.production, and MachineOwner reads the level and record
 * through this entity.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.infrastructure.persistence.CoreLocation
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.persistence.MachineHostRecord
import dev.caltalin.infrastructure.registry.NexusBlockEntities
import net.minecraft.core.BlockPos
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.state.BlockState
import java.util.UUID

class CapabilityStorageBlockEntity(position: BlockPos, state: net.minecraft.world.level.block.state.BlockState) :
    ReferencedStorageBlockEntity<MachineHostRecord>(
        position,
        state,
        NexusBlockEntities.capabilityStorage.get(),
        "nexusMachines",
        "hostId",
    ), MachineOwner {
    override val machineLevel: Level? get() = level
    override fun machineRecord(): MachineHostRecord? = record()
    val hostId: UUID? get() = referenceId
    val problem: String? get() = referenceProblem
    override fun create(data: CoreStorageData, owner: CoreLocation) = data.production.createHost(owner)
    override fun claim(data: CoreStorageData, id: UUID, owner: CoreLocation): MachineHostRecord? =
        if (data.hardware.containsHost(id) || data.production.findHost(id)?.fixedMachine != null) null else data.production.claimHost(id, owner)
    override fun owned(data: CoreStorageData, id: UUID, owner: CoreLocation) = data.production.ownedHost(id, owner)
    override fun release(data: CoreStorageData, id: UUID, owner: CoreLocation) = data.production.releaseHost(id, owner)
    /**
     * A host with zero machines counts as having no contents.
     */
    override fun hasContents(record: MachineHostRecord) = record.machines().isNotEmpty()
}

/*
 * Ties an energy core block to an EnergyRecord in CoreStorageData.energy through the
 * ReferencedStorageBlockEntity base. The overrides pass create, claim, owned and release straight
 * to the energy data. EnergyCapability wraps this entity as an EnergyOwner, reading the level and
 * record through the two overrides.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.infrastructure.config.NexusServerConfig
import dev.caltalin.infrastructure.energy.EnergyCapability
import dev.caltalin.infrastructure.persistence.CoreLocation
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.persistence.EnergyRecord
import dev.caltalin.infrastructure.registry.NexusBlockEntities
import net.minecraft.core.BlockPos
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.state.BlockState
import java.util.UUID

class EnergyCoreBlockEntity(position: BlockPos, state: net.minecraft.world.level.block.state.BlockState) :
    ReferencedStorageBlockEntity<EnergyRecord>(
        position,
        state,
        NexusBlockEntities.energyCore.get(),
        "nexusEnergy",
        "coreId",
    ), EnergyOwner {
    override val resourceLevel: Level? get() = level
    override fun energyRecord(): EnergyRecord? = record()
    val capability = EnergyCapability(this)
    /**
     * A new record's capacity is read from the server config at the moment it is created.
     */
    override fun create(data: CoreStorageData, owner: CoreLocation) = data.energy.create(owner, NexusServerConfig.energyCapacity.get())
    override fun claim(data: CoreStorageData, id: UUID, owner: CoreLocation) = data.energy.claim(id, owner)
    override fun owned(data: CoreStorageData, id: UUID, owner: CoreLocation) = data.energy.owned(id, owner)
    override fun release(data: CoreStorageData, id: UUID, owner: CoreLocation) = data.energy.release(id, owner)
    /**
     * The core has contents only while stored energy is above zero, so a core at exactly 0 counts
     * as empty.
     */
    override fun hasContents(record: EnergyRecord) = record.energy.stored > 0L
}

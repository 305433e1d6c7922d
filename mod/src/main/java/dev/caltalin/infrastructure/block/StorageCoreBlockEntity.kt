/*
 * Backs a storage core block with a single CoreRecord from CoreStorageData. Create, claim, owned
 * and release forward straight to the data's own methods. The base class holds the referenced id
 * and any problem, which are exposed as coreId and storageProblem.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.infrastructure.config.NexusServerConfig
import dev.caltalin.infrastructure.extension.NexusExtensions
import dev.caltalin.infrastructure.fluid.StorageFluidCapability
import dev.caltalin.infrastructure.persistence.CoreLocation
import dev.caltalin.infrastructure.persistence.CoreRecord
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.registry.NexusBlockEntities

import java.util.UUID

import net.minecraft.core.BlockPos
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.state.BlockState

internal class StorageCoreBlockEntity(
    position: BlockPos,
    state: BlockState
) : ReferencedStorageBlockEntity<CoreRecord>(
    position,
    state,
    NexusBlockEntities.storageCore.get(),
    recordKey = "nexusCore",
    identifierKey = "coreId"
), StorageOwner {
    /**
     * The capability is given this entity, whose storageRecord is the core's record.
     */
    val fluids: StorageFluidCapability = StorageFluidCapability(this)

    override val resourceLevel: Level?
        get() = level

    override fun storageRecord(): CoreRecord? = record()

    val coreId: UUID?
        get() = referenceId

    val storageProblem: String?
        get() = referenceProblem

    /**
     * Extension capacities are merged with the configured item and fluid capacities; with Map plus
     * the right-hand map wins, so config values override any extension value for ITEM or FLUID.
     */
    override fun create(data: CoreStorageData, owner: CoreLocation): CoreRecord =
        data.create(
            owner,
            NexusExtensions.registry.storageCapacities() +
                mapOf(
                    ResourceTypeId.ITEM to NexusServerConfig.coreCapacity.get(),
                    ResourceTypeId.FLUID to NexusServerConfig.fluidCapacity.get()
                )
        )

    override fun claim(data: CoreStorageData, id: UUID, owner: CoreLocation): CoreRecord? = data.claim(id, owner)

    override fun owned(data: CoreStorageData, id: UUID, owner: CoreLocation): CoreRecord? = data.owned(id, owner)

    override fun release(data: CoreStorageData, id: UUID, owner: CoreLocation) = data.release(id, owner)

    /**
     * Only stored ledger entries count.
     */
    override fun hasContents(record: CoreRecord): Boolean = record.ledger.snapshot().stored.isNotEmpty()
}

package dev.caltalin.infrastructure.external

import dev.caltalin.api.platform.NexusFluidStorageAdapter
import dev.caltalin.api.platform.NexusResourceStorage
import dev.caltalin.api.platform.NexusResourceStorageAdapter
import net.minecraft.core.Direction
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.block.entity.BlockEntity
import net.neoforged.neoforge.fluids.capability.IFluidHandler

/** Placeholders so PlatformStorageAdapters compiles; issue 5 writes the external storages. */
class ExternalFluidStorage(val level: ServerLevel, val entity: BlockEntity, val side: Direction, val adapter: NexusFluidStorageAdapter, val handler: IFluidHandler)

class ExternalCapabilityStorage(val level: ServerLevel, val side: Direction, val adapter: NexusResourceStorageAdapter, val storage: NexusResourceStorage)

/*
 * A creative energy source that never accepts energy and gives out a bounded amount per face. Its
 * capability, and supply, act only while the block entity is not removed, sits in a ServerLevel
 * and has ENABLED set in its block state. Each supply call pushes up to TRANSFER_PER_FACE into
 * every neighbour that can receive. Neighbour lookups are cached on the first call and reused
 * after that.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.infrastructure.registry.NexusBlockEntities
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.neoforged.neoforge.capabilities.BlockCapabilityCache
import net.neoforged.neoforge.capabilities.Capabilities
import net.neoforged.neoforge.energy.IEnergyStorage

/** Infinite-supply creative energy source with bounded per-face transfer. */
class CreativeEnergySourceBlockEntity(position: BlockPos, state: net.minecraft.world.level.block.state.BlockState) :
    BlockEntity(NexusBlockEntities.creativeEnergySource.get(), position, state) {
    /**
     * On the client, or with ENABLED false, the capability reports zero energy and refuses to
     * extract.
     */
    private val enabled get() = !isRemoved && level is ServerLevel && blockState.getValue(BlockStateProperties.ENABLED)
    /**
     * Stays null until the first supply on a server level, and then holds six caches.
     */
    private var receivers: List<BlockCapabilityCache<IEnergyStorage, Direction>>? = null
    val capability: IEnergyStorage = object : IEnergyStorage {
        override fun receiveEnergy(toReceive: Int, simulate: Boolean) = 0
        // The request is clamped and nothing is ever deducted: asking for 5,000,000 gives
        // 1,000,000, and a negative request gives 0.
        override fun extractEnergy(toExtract: Int, simulate: Boolean) = if (enabled) toExtract.coerceIn(0, TRANSFER_PER_FACE) else 0
        override fun getEnergyStored() = if (enabled) Int.MAX_VALUE else 0
        override fun getMaxEnergyStored() = Int.MAX_VALUE
        override fun canExtract() = enabled
        override fun canReceive() = false
    }

    fun supply() {
        val world = level as? ServerLevel ?: return
        if (!enabled) return
        // Builds one cache per direction, each aimed at the neighbour's face that points back
        // here. The caches stay valid only while this entity is not removed, and the invalidation
        // listener does nothing.
        val caches = receivers ?: Direction.entries.map { direction ->
            BlockCapabilityCache.create(
                Capabilities.EnergyStorage.BLOCK,
                world,
                worldPosition.relative(direction),
                direction.opposite,
                { !isRemoved },
                {},
            )
        }.also { receivers = it }
        // Each receiving neighbour is offered the full TRANSFER_PER_FACE; how much it takes is
        // ignored, since the source is unlimited.
        caches.forEach { cache -> cache.capability?.takeIf(IEnergyStorage::canReceive)?.receiveEnergy(TRANSFER_PER_FACE, false) }
    }

    companion object { const val TRANSFER_PER_FACE = 1_000_000 }
}

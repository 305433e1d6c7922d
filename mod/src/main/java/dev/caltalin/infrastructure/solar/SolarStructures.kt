package dev.caltalin.infrastructure.solar

import dev.caltalin.infrastructure.registry.NexusAttachments
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.ChunkPos
import net.neoforged.neoforge.capabilities.Capabilities
import net.neoforged.neoforge.event.level.ChunkEvent
import net.neoforged.neoforge.event.tick.LevelTickEvent

/**
 * The solar panels of each level's loaded chunks, with their exposure (kept by
 * SolarExposureService). Each tick an exposed panel gives up to OUTPUT energy to its neighbours
 * that take it, in the order of Direction; what none takes is lost.
 */
object SolarStructures {
    const val OUTPUT = 40

    /** A level's loaded panels, each with whether it is exposed. */
    class Loaded {
        /**
         * A linked map keeps registration order, which is the order panels supply each tick.
         */
        val panels = linkedMapOf<BlockPos, Boolean>()
    }

    fun of(level: ServerLevel): Loaded = level.getData(NexusAttachments.solar)

    /** A new panel counts as unexposed until its exposure is next measured. */
    fun placed(level: ServerLevel, position: BlockPos) {
        // putIfAbsent keeps a known exposure when a chunk load reports a panel that is already
        // registered.
        of(level).panels.putIfAbsent(position, false)
    }

    fun removed(level: ServerLevel, position: BlockPos) {
        of(level).panels -= position
    }

    fun loaded(event: ChunkEvent.Load) {
        val level = event.level as? ServerLevel ?: return
        event.chunk.blockEntities.values.filterIsInstance<SolarPanelBlockEntity>().forEach { placed(level, it.blockPos) }
    }

    fun unloaded(event: ChunkEvent.Unload) {
        val level = event.level as? ServerLevel ?: return
        // Drops every panel whose chunk is the one unloading. Its load event registers them again,
        // unexposed.
        of(level).panels.keys.removeIf { ChunkPos(it) == event.chunk.pos }
    }

    fun tick(event: LevelTickEvent.Post) {
        val level = event.level as? ServerLevel ?: return
        of(level).panels.forEach { (position, exposed) -> if (exposed) supply(level, position) }
    }

    private fun supply(level: ServerLevel, position: BlockPos) {
        var left = OUTPUT
        for (direction in Direction.entries) {
            // Stops once OUTPUT is used up: if the first neighbour takes 30 and the second 10, the
            // rest are skipped.
            if (left <= 0) return
            // Each neighbour is asked for its capability on the face toward the panel.
            val receiver = level.getCapability(Capabilities.EnergyStorage.BLOCK, position.relative(direction), direction.opposite) ?: continue
            // Not simulated, so the returned amount is really taken and counts against what is
            // left.
            if (receiver.canReceive()) left -= receiver.receiveEnergy(left, false)
        }
    }
}

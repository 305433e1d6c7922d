/*
 * Holds the latest MonitorFrame for a monitor root and refreshes it on the server at most once
 * every 20 game ticks, driven by the ticker that MonitoringBlock installs. Each refresh replaces
 * the frame and sends a block update, and the update packet carries the frame to clients under the
 * "monitor" key, where loadAdditional reads it back.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.infrastructure.monitoring.MonitorFrame
import dev.caltalin.infrastructure.monitoring.MonitorProjection
import dev.caltalin.infrastructure.registry.NexusBlockEntities
import net.minecraft.core.BlockPos
import net.minecraft.core.HolderLookup
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.state.BlockState

class MonitoringBlockEntity(
    position: BlockPos,
    state: BlockState,
) : NexusNodeBlockEntity(position, state, NexusBlockEntities.monitoring.get()) {
    var frame = MonitorFrame()
        private set
    private var projection: MonitorProjection? = null
    /**
     * Starting at Long.MIN_VALUE lets the first sample() run at once.
     */
    private var nextSample = Long.MIN_VALUE

    fun sample() {
        val world = level as? ServerLevel ?: return
        if (world.gameTime < nextSample) return
        nextSample = world.gameTime + 20
        // The projection is built on first use and reused for every later sample.
        frame = (projection ?: MonitorProjection(world, blockPos).also { projection = it }).sample()
        world.sendBlockUpdated(blockPos, blockState, blockState, Block.UPDATE_CLIENTS)
    }

    override fun getUpdateTag(registries: HolderLookup.Provider): CompoundTag =
        CompoundTag().apply { put("monitor", frame.write(registries)) }

    override fun getUpdatePacket(): ClientboundBlockEntityDataPacket = ClientboundBlockEntityDataPacket.create(this)

    override fun loadAdditional(tag: CompoundTag, registries: HolderLookup.Provider) {
        super.loadAdditional(tag, registries)
        // Without a "monitor" key the current frame is kept.
        if (tag.contains("monitor")) frame = MonitorFrame.read(tag.getCompound("monitor"), registries)
    }
}

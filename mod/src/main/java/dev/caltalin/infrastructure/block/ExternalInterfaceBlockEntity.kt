package dev.caltalin.infrastructure.block

import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.infrastructure.registry.NexusBlockEntities
import net.minecraft.core.BlockPos
import net.minecraft.core.HolderLookup
import net.minecraft.nbt.CompoundTag
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.properties.BlockStateProperties

/** What an external interface reaches its target as: an inventory the network stores in, or a machine it runs. */
enum class ExternalInterfaceMode { STORAGE, MACHINE }

/** The external interface's block entity; its revision changes when its configuration does, so views of it are read again. */
class ExternalInterfaceBlockEntity(position: BlockPos, state: BlockState) : NexusNodeBlockEntity(position, state, NexusBlockEntities.node.get()) {
    /**
     * Goes up by one on each mode change, so a view that holds an older value knows to read the
     * configuration again.
     */
    var configurationRevision = 0L
        private set

    var mode = ExternalInterfaceMode.STORAGE
        private set

    /** The block the interface faces. */
    val target: BlockPos get() = blockPos.relative(blockState.getValue(BlockStateProperties.FACING))

    /** Why the interface cannot reach its target (nothing loaded with a block entity there), or null when ready. */
    val configurationProblem: String?
        get() = if ((level as? ServerLevel)?.let { LoadedBlockAccess.entity(it, target) } == null) "missing_target" else null

    /** Steps to the next mode; always possible. */
    fun cycleMode(): Boolean {
        // With the two modes this alternates STORAGE, MACHINE, STORAGE.
        mode = ExternalInterfaceMode.entries[(mode.ordinal + 1) % ExternalInterfaceMode.entries.size]
        configurationRevision++
        setChanged()
        return true
    }

    override fun saveAdditional(tag: CompoundTag, registries: HolderLookup.Provider) {
        super.saveAdditional(tag, registries)
        tag.putString("mode", mode.name)
    }

    override fun loadAdditional(tag: CompoundTag, registries: HolderLookup.Provider) {
        super.loadAdditional(tag, registries)
        // A tag without "mode" keeps the default, STORAGE.
        if (tag.contains("mode")) mode = ExternalInterfaceMode.valueOf(tag.getString("mode"))
    }
}

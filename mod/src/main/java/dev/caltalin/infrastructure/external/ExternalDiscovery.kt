package dev.caltalin.infrastructure.external

import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.infrastructure.block.ExternalInterfaceBlockEntity
import dev.caltalin.infrastructure.block.ExternalInterfaceMode
import dev.caltalin.infrastructure.block.NexusNodeBlockEntity
import dev.caltalin.infrastructure.machine.NativePhysicalMachine
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.Container
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.neoforged.neoforge.capabilities.Capabilities

/** Finds what an external interface reaches at the block it faces. */
object ExternalDiscovery {
    /**
     * What one interface reaches. Every list defaults to empty, so each early return below gives
     * an empty result.
     */
    class Discovered(
        val inventories: List<NativeExternalInventory> = emptyList(),
        val tanks: List<ExternalFluidStorage> = emptyList(),
        val resources: List<ExternalCapabilityStorage> = emptyList(),
        val machines: List<NativePhysicalMachine> = emptyList(),
        val issues: List<ExternalIssue> = emptyList(),
    )

    /**
     * In STORAGE mode, a loaded target's inventory and tanks (its fluid capability, else a platform
     * adapter's) and the other resource storages platform adapters find, read from the side the
     * interface touches; the network's own nodes are not external. In MACHINE mode, the machine the target is.
     */
    fun inspect(entity: ExternalInterfaceBlockEntity): Discovered {
        /**
         * A level that is not a server level discovers nothing.
         */
        val level = entity.level as? ServerLevel ?: return Discovered()
        if (entity.mode == ExternalInterfaceMode.MACHINE) return Discovered(machines = listOfNotNull(NativePhysicalMachine.discover(level, entity.target)))
        /**
         * The interface faces its target, so the target is read from the opposite face, the one
         * touching the interface.
         */
        val side = entity.blockState.getValue(BlockStateProperties.FACING).opposite
        /**
         * An unloaded position or another node of the network gives an empty result.
         */
        val target = LoadedBlockAccess.entity(level, entity.target)?.takeIf { it !is NexusNodeBlockEntity } ?: return Discovered()
        return Discovered(
            inventories = listOfNotNull((target as? Container)?.let { NativeExternalInventory(level, target, side, it) }),
            tanks = listOfNotNull(Capabilities.FluidHandler.BLOCK.getCapability(level, entity.target, null, target, side)?.let { ExternalFluidStorage(level, target, side, it) }
                ?: PlatformStorageAdapters.discover(level, entity.target, side)),
            resources = PlatformStorageAdapters.resources(level, entity.target, side),
        )
    }

    /**
     * The class name stands in when the exception carries no message.
     */
    fun describe(exception: Exception): String = exception.message ?: exception.javaClass.simpleName
}

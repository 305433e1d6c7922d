/*
 * Changes one editable setting on a physical machine. It returns false when the block is stale,
 * owns an operation, cannot be configured, or the setting or value index is invalid. The change
 * runs inside a world boundary and throws if the machine refuses an advertised value or if any
 * lane's input or output changes. Afterwards, the level's cached external network entry for this
 * block position is invalidated.
 */
package dev.caltalin.infrastructure.machine

import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.api.platform.NexusMachineConfiguration
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.transfer.BlockBoundaryParticipant
import net.minecraft.world.item.ItemStack

object PhysicalMachineConfiguration {

    fun apply(machine: NativePhysicalMachine, setting: String, value: Int): Boolean {
        val level = machine.level
        val entity = machine.entity
        check(level.server.isSameThread)
        // Compares by identity, so a replaced or unloaded block entity at the same position is
        // rejected.
        if (entity.blockPos.let { LoadedBlockAccess.entity(level, it) } !== entity) return false
        if (NativePhysicalMachine.ownsOperation(entity))
            return false
        val configuration = machine.port as? NexusMachineConfiguration
            ?: return false
        val descriptor = configuration.settings()
            .singleOrNull { it.id == setting && it.editable }
            ?: return false
        // value is an index into the advertised choices; an out-of-range index such as -1 returns
        // false.
        val choice = descriptor.values.getOrNull(value) ?: return false
        // Snapshot every lane so the configuration change can be verified not to touch their contents
        val lanes = (0 until machine.machine.parallelism)
            .map { checkNotNull(machine.forLane(it)).port }
        val inputs = lanes.map { it.input().copy() }
        val outputs = lanes.map { it.output().copy() }
        val participant = BlockBoundaryParticipant.prepare(level, entity)
        val applied = level.server.overworld()
            .getData(NexusAttachments.boundaries)
            .execute(participant) {
                if (!configuration.configure(descriptor.id, choice.id))
                    error("Machine rejected its advertised configuration value")
                if (lanes.indices.any {
                        !ItemStack.matches(inputs[it], lanes[it].input()) ||
                            !ItemStack.matches(outputs[it], lanes[it].output())
                    }) {
                    error("Machine configuration modified owned processing resources")
                }
                entity.setChanged()
                true
            }
        // Runs only after the boundary has returned; the key is the dimension id and the packed
        // block position joined by a bar.
        level.getData(NexusAttachments.externalNetworks)
            .invalidate("${level.dimension().location()}|${entity.blockPos.asLong()}")
        return applied
    }
}

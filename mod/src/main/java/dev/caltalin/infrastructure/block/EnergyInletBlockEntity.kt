/*
 * The inlet's block entity is a plain node block entity whose readout builds a new
 * EnergyInputReadout with all five values set to zero.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.infrastructure.network.EnergyInputReadout
import dev.caltalin.infrastructure.registry.NexusBlockEntities
import net.minecraft.core.BlockPos
import net.minecraft.world.level.block.state.BlockState

class EnergyInletBlockEntity(position: BlockPos, state: net.minecraft.world.level.block.state.BlockState) :
    NexusNodeBlockEntity(position, state, NexusBlockEntities.energyInlet.get()) {
    fun readout() = EnergyInputReadout(0, 0, 0, 0, 0)
}

/*
 * Hands out a placed Mekanism fluid tank's own fluid handler, ignoring the side so every face
 * reaches the same tank. Any other block entity, or none, gives null.
 */
package dev.caltalin.integration.mekanism

import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.api.platform.NexusFluidStorageAdapter
import mekanism.common.tile.TileEntityFluidTank
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.server.level.ServerLevel
import net.neoforged.neoforge.fluids.capability.IFluidHandler

/** A placed fluid tank's tank, the same on every side. */
class MekanismFluidStorageAdapter : NexusFluidStorageAdapter {
    override fun resolve(level: ServerLevel, position: BlockPos, side: Direction): IFluidHandler? =
        (LoadedBlockAccess.entity(level, position) as? TileEntityFluidTank)?.fluidTank
}

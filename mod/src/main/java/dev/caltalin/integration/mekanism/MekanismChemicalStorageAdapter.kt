/*
 * Exposes a placed Mekanism chemical tank as network resource storage by reusing the item tank
 * wrapper on the block entity's own tank. The side is ignored, so every face reaches the same
 * tank.
 */
package dev.caltalin.integration.mekanism

import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.api.platform.NexusResourceStorage
import dev.caltalin.api.platform.NexusResourceStorageAdapter
import mekanism.common.tile.TileEntityChemicalTank
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.server.level.ServerLevel

/** A placed chemical tank's chemical, the same on every side. */
class MekanismChemicalStorageAdapter : NexusResourceStorageAdapter {
    /**
     * Only block entities of the chemical tank type resolve; anything else gives null.
     */
    override fun resolve(level: ServerLevel, position: BlockPos, side: Direction): NexusResourceStorage? =
        (LoadedBlockAccess.entity(level, position) as? TileEntityChemicalTank)?.let { Storage(it) }

    private class Storage(override val entity: TileEntityChemicalTank) : MekanismChemicalTank(entity.chemicalTank), NexusResourceStorage
}

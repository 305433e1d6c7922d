package dev.caltalin.infrastructure.block

import dev.caltalin.infrastructure.persistence.EnergyRecord
import net.minecraft.world.level.Level

/** A block that holds an energy record. */
interface EnergyOwner {
    /**
     * Null while the block is not in a level.
     */
    val resourceLevel: Level?

    fun energyRecord(): EnergyRecord?
}

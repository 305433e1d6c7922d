package dev.caltalin.infrastructure.block

import dev.caltalin.infrastructure.persistence.MachineHostRecord
import net.minecraft.world.level.Level

/** A block that hosts installed machines. */
interface MachineOwner {
    /**
     * This is null while the block entity has no level.
     */
    val machineLevel: Level?

    fun machineRecord(): MachineHostRecord?

    /** Whether machines may be installed and removed; a host with a fixed machine keeps it. */
    val installedMachinesMutable: Boolean
        get() = machineRecord()?.fixedMachine == null
}

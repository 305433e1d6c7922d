package dev.caltalin.integration.nexus

import dev.caltalin.api.hardware.HardwareKind

/**
 * The server hardware: each item id with what it gives a server, the kinds of a server's bays in
 * order, and what hosting a machine and dispatching an operation cost.
 */
object NexusHardware {
    /** One hardware item: memory in bytes, compute per tick, power drawn and supplied, and a drive's capacities. */
    data class Definition(
        val kind: HardwareKind,
        val memory: Long = 0,
        val compute: Long = 0,
        val power: Long = 0,
        val supply: Long = 0,
        val items: Long = 0,
        val fluids: Long = 0,
    )

    /**
     * linkedMapOf keeps declaration order. Power for a full set of bays: 40 + 2×10 + 3×10 + 5 = 95
     * against one supply of 200.
     */
    val definitions: Map<String, Definition> = linkedMapOf(
        "processor" to Definition(HardwareKind.PROCESSOR, compute = 8, power = 40),
        "memory_module" to Definition(HardwareKind.MEMORY, memory = 4L shl 30, power = 10),
        "power_supply" to Definition(HardwareKind.POWER, supply = 200),
        "storage_drive" to Definition(HardwareKind.DRIVE, power = 10, items = 16_384, fluids = 64_000),
        "link_card" to Definition(HardwareKind.EXPANSION, power = 5),
    )

    /**
     * Eight bays. Two memory modules give 2 × (4 shl 30) = 8 GiB, enough for 8 machines at
     * MACHINE_MEMORY of 1 GiB each.
     */
    val bays: List<HardwareKind> = listOf(
        HardwareKind.PROCESSOR, HardwareKind.MEMORY, HardwareKind.MEMORY, HardwareKind.POWER,
        HardwareKind.DRIVE, HardwareKind.DRIVE, HardwareKind.DRIVE, HardwareKind.EXPANSION,
    )

    /** Memory one installed machine takes. */
    const val MACHINE_MEMORY = 1L shl 30

    /** Compute one dispatched operation takes. */
    const val OPERATION_COST = 4L
}

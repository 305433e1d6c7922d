package dev.caltalin.integration.nexus

/**
 * The industry: the industrial machines (blocks of width x depth x height cells, each of a technology
 * generation), the components they make, and the technology stages. A stage is a generation with its
 * icon, the compute its machines' operations need and the server hardware that gives it; generation 1
 * is crafting by hand.
 */
object NexusIndustry {
    /**
     * Size in cells as width × depth × height; generation matches a Stage.generation.
     */
    data class Machine(val id: String, val width: Int, val depth: Int, val height: Int, val generation: Int)

    data class Stage(val generation: Int, val icon: String, val compute: Long, val hardware: List<String>)

    /**
     * The assembler is 2×1×1 at generation 2, the fabricator 2×2×1 at generation 3.
     */
    val machines = listOf(Machine("assembler", 2, 1, 1, 2), Machine("fabricator", 2, 2, 1, 3))

    val components = listOf("circuit", "frame")

    /**
     * Stage compute is 0, 4 and 8. A processor's compute of 8 per tick equals two generation-2
     * operations or one generation-3 operation.
     */
    val stages = listOf(
        Stage(1, "minecraft:crafting_table", 0, emptyList()),
        Stage(2, "nexus_storage:assembler", NexusHardware.OPERATION_COST, listOf("processor")),
        Stage(3, "nexus_storage:fabricator", 2 * NexusHardware.OPERATION_COST, listOf("processor", "memory_module")),
    )
}

/** The manufacturing modules: each industrial machine runs its recipes only with its own module installed. */
object NexusManufacturingModules {
    /**
     * machine is the id of the industrial machine this module unlocks.
     */
    data class Module(val id: String, val machine: String)

    /**
     * One module per machine, in the same order, named by suffix: "assembler" gets
     * "assembler_module".
     */
    val definitions = NexusIndustry.machines.map { Module("${it.id}_module", it.id) }
}

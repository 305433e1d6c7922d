package dev.caltalin.integration.nexus

/** Placeholder with no machines, so IndustrialMachineBlock compiles; issue 6 writes the machine catalogue. */
object NexusIndustry {
    data class Machine(val id: String, val width: Int, val depth: Int, val height: Int)

    val machines: List<Machine> = emptyList()
    val components: List<String> = emptyList()
}

package dev.caltalin.integration.nexus

/** Placeholder with no modules, so the guides compile; issue 6 writes the module catalogue. */
object NexusManufacturingModules {
    data class Module(val id: String, val machine: String)

    val definitions: List<Module> = emptyList()
}

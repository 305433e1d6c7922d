package dev.caltalin.integration.nexus

/** The hardware catalogue under the name the registries use: the same object as NexusHardware. */
typealias NexusHardwareCatalogue = NexusHardware

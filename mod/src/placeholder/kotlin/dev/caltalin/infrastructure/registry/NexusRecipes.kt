package dev.caltalin.infrastructure.registry

import net.neoforged.bus.api.IEventBus

/** Placeholder so CaltaLinMod compiles; issue 6 registers the industrial recipe type and serializer. */
object NexusRecipes {
    fun register(bus: IEventBus) {}
}

package dev.caltalin.infrastructure.command

import net.neoforged.neoforge.event.RegisterCommandsEvent

/** Placeholder so CaltaLinMod compiles; issue 6 writes the production recovery commands. */
object ProductionRecoveryCommands {
    fun register(event: RegisterCommandsEvent) {}
}

package dev.caltalin.infrastructure.extension

import dev.caltalin.api.NexusEvent
import dev.caltalin.api.NexusExtension
import dev.caltalin.api.NexusNetworkQueries
import dev.caltalin.api.NexusRegistrar
import java.util.concurrent.CopyOnWriteArrayList

/** The program's extension in the tests (a service in META-INF/services): keeps what it is told, through two observers of which one always fails. */
class TestExtension : NexusExtension {
    override fun register(registrar: NexusRegistrar) {
        registrar.observer { event, queries -> events += event to queries }
        registrar.observer { _, queries -> failures += queries; error("This observer fails") }
    }

    override fun serverStarted(queries: NexusNetworkQueries) { started += queries }

    override fun serverStopped() { stopped += 1 }

    companion object {
        val started = CopyOnWriteArrayList<NexusNetworkQueries>()
        var stopped = 0
        val events = CopyOnWriteArrayList<Pair<NexusEvent, NexusNetworkQueries>>()
        val failures = CopyOnWriteArrayList<NexusNetworkQueries>()
    }
}

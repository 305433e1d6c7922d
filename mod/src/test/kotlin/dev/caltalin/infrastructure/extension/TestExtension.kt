package dev.caltalin.infrastructure.extension

import dev.caltalin.api.NexusEvent
import dev.caltalin.api.NexusExtension
import dev.caltalin.api.NexusNetworkQueries
import dev.caltalin.api.NexusRegistrar
import java.util.concurrent.CopyOnWriteArrayList
import net.neoforged.fml.ModContainer
import net.neoforged.fml.ModList

/** The program's extension in the tests (a service in META-INF/services): keeps what it is told, through two observers of which one always fails. */
class TestExtension : NexusExtension {
    override fun register(registrar: NexusRegistrar) {
        // Each event is kept together with the queries of the server it came from, so tests can
        // tell servers apart.
        registrar.observer { event, queries -> events += event to queries }
        // Records its call before throwing, so tests can count how often it ran before it was
        // dropped.
        registrar.observer { _, queries -> failures += queries; error("This observer fails") }
    }

    /**
     * Every started server adds its queries; nothing is ever removed.
     */
    override fun serverStarted(queries: NexusNetworkQueries) { started += queries }

    override fun serverStopped() { stopped += 1 }

    companion object {
        init {
            // The test host runs with Mekanism 10.7.19 loaded, so the extensions found after this one include its adapter.
            ModList.get().add(ModContainer("mekanism", "10.7.19"))
        }

        /**
         * Companion state lasts across every test and every server, which is why tests filter by
         * queries or compare counts.
         */
        val started = CopyOnWriteArrayList<NexusNetworkQueries>()
        var stopped = 0
        val events = CopyOnWriteArrayList<Pair<NexusEvent, NexusNetworkQueries>>()
        val failures = CopyOnWriteArrayList<NexusNetworkQueries>()
    }
}

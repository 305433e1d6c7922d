/*
 * Checks the server-side access that registered extensions receive. This covers the query object
 * handed out when the server starts, the notice when it stops, the events sent to observers after
 * ticks, and queries that answer only on the server thread. Starting each test world makes the
 * test extension record the queries it was given. The events and failures its observers record are
 * then filtered down to this server's queries.
 */
package dev.caltalin.infrastructure.extension

import dev.caltalin.TestLog
import dev.caltalin.TestWorld
import dev.caltalin.TestWorld.Companion.at
import dev.caltalin.api.NexusEvent
import dev.caltalin.api.PublicNetwork
import dev.caltalin.infrastructure.config.NexusServerConfig
import dev.caltalin.infrastructure.menu.TerminalFixture
import dev.caltalin.infrastructure.network.TerminalAction
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.registry.NexusItems
import java.util.concurrent.CompletableFuture
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items

class NexusServerAccessTest {
    private val world = TestWorld()
    /**
     * Each server start appends one entry, so the newest recorded queries belong to the world just
     * created.
     */
    private val queries = TestExtension.started.last()

    @Test
    fun `an extension of the program is told when the server starts and when it stops`() {
        assertSame(NexusServerAccess.get(world.server), queries)
        val stopped = TestExtension.stopped
        world.server.stopServer()
        assertEquals(stopped + 1, TestExtension.stopped)
        // Once the server has stopped, the queries throw IllegalStateException instead of
        // answering.
        assertFailsWith<IllegalStateException> { queries.configuration() }
    }

    @Test
    fun `observers get one event of a kind per changed network each tick, of its machines, resources and jobs too, and one that fails is dropped for this server`() {
        val fixture = TerminalFixture(world)
        val network = world.level.getData(NexusAttachments.topology).networkAt(at(0, 64, 0))!!.id!!
        // Events are kept across worlds, so only this server's are taken, starting after the first
        // since entries.
        fun events(since: Int) = TestExtension.events.filter { it.second === queries }.drop(since).map { it.first }
        val seen = events(0).size
        world.use(at(1, 64, -1), ItemStack(NexusItems.cable.get()))
        world.use(at(0, 64, -1), ItemStack(NexusItems.cable.get()))
        // Two cables placed before a single tick yield one NetworkChanged for the network, not one
        // per cable.
        world.tick()

        assertEquals(listOf(NexusEvent.NetworkChanged(network)), events(seen))
        // The failing observer ran once and was then dropped, so later events on this server reach
        // only the recording observer.
        assertEquals(1, TestExtension.failures.count { it === queries })
        assertTrue(TestLog.lines.any { it.startsWith("ERROR Nexus observer disabled for this server after failure") })

        // A furnace installed in a capability storage smelts a raw iron the terminal asks for.
        world.place(at(-1, 64, 0), NexusItems.creativeEnergySource.get())
        world.place(at(2, 64, -1), NexusItems.capabilityStorage.get())
        // Using a furnace while sneaking installs it into the capability storage.
        world.use(at(2, 64, -1), ItemStack(Items.FURNACE), sneaking = true)
        fixture.open()
        val later = events(0).size
        fixture.deposit(ItemStack(Items.RAW_IRON))
        fixture.send(TerminalAction.CRAFTING)
        fixture.send(TerminalAction.PREVIEW)
        // Confirming must carry the token of the preview the client received.
        fixture.send(TerminalAction.CONFIRM, token = fixture.client.preview!!.token)
        world.tick(25)
        val changes = events(later)
        // MachinesChanged is searched for in everything since the cables, because the furnace was
        // installed before later was counted.
        assertTrue(NexusEvent.MachinesChanged(network) in events(seen) && NexusEvent.ResourcesChanged(network) in changes)
        assertEquals("COMPLETED", changes.filterIsInstance<NexusEvent.JobChanged>().last().job.state)
    }

    @Test
    fun `the queries answer the configuration and the network at a position, on the server thread only`() {
        world.place(at(0, 64, 0), NexusItems.controller.get())
        val network = world.level.getData(NexusAttachments.topology).networkAt(at(0, 64, 0))!!.id!!

        assertEquals(NexusServerConfig.snapshot(), queries.configuration())
        assertEquals(PublicNetwork(network, true, 0, 0, 0), queries.at("minecraft:overworld", 0, 64, 0))
        // A position without a network answers null.
        assertNull(queries.at("minecraft:overworld", 5, 64, 5))
        // The same call made from a pooled thread fails, so callers must stay on the server
        // thread.
        assertTrue(CompletableFuture.supplyAsync { runCatching { queries.configuration() } }.get().isFailure)
    }
}

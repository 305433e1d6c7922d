/*
 * Checks how placed and broken blocks are grouped into networks in the level's topology
 * attachment. Each test builds a layout with TestWorld and reads the network that
 * topology.networkAt returns for a position. It then compares the network's state and node set
 * against node ids made by node(). The tests cover connection through accepting faces, splitting
 * when a cable is broken, and a wireless node joining its card's network across a gap rather than
 * the network next to it.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.TestWorld
import dev.caltalin.TestWorld.Companion.at
import dev.caltalin.domain.network.NetworkState
import dev.caltalin.domain.network.WirelessRange
import dev.caltalin.infrastructure.block.NexusNodeBlockEntity
import dev.caltalin.infrastructure.persistence.CoreLocation
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.registry.NexusItems
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.item.ItemStack

class NetworkFabricTest {
    private val world = TestWorld()
    /**
     * Turns a block position into the node id the fabric uses for it, going through a CoreLocation
     * in this test's level. This lets expected positions be compared directly with network.nodes.
     */
    private fun node(position: BlockPos) = NetworkFabric.nodeId(CoreLocation.at(world.level, position))

    @Test
    fun `placed blocks form one network through the faces they accept`() {
        val controller = at(0, 64, 0)
        world.place(controller, NexusItems.controller.get())
        world.place(at(1, 64, 0), NexusItems.cable.get())
        world.place(at(2, 64, 0), NexusItems.cable.get())
        // Placing the terminal with WEST points it at the cable at x 2, unlike the terminal placed
        // below without a direction.
        world.place(at(3, 64, 0), NexusItems.terminal.get(), Direction.WEST)
        world.place(at(2, 64, 1), NexusItems.server.get())
        world.place(at(1, 64, 1), NexusItems.storageCore.get())
        world.place(at(1, 65, 0), NexusItems.energyCore.get())
        // A terminal whose port faces away from the cable, and a cable at the controller's back.
        world.place(at(2, 64, -1), NexusItems.terminal.get())
        world.place(at(0, 64, -1), NexusItems.cable.get())

        val network = world.level.getData(NexusAttachments.topology).networkAt(controller)!!
        assertEquals(NetworkState.ONLINE, network.state)
        // (2, 65, 1) is never placed directly but is expected as a node, so the server placed at
        // (2, 64, 1) also brings in the position above it. The terminal at (2, 64, -1) and the
        // cable at (0, 64, -1) are absent, and that absence is what the equality checks.
        val members = listOf(controller, at(1, 64, 0), at(2, 64, 0), at(3, 64, 0), at(2, 64, 1), at(2, 65, 1), at(1, 64, 1), at(1, 65, 0))
        assertEquals(members.map(::node).toSet(), network.nodes)
        // The server's block entity must carry the same network id that the topology assigned.
        assertEquals(network.id, (world.level.getBlockEntity(at(2, 64, 1)) as NexusNodeBlockEntity).networkId)
    }

    @Test
    fun `breaking a cable parts the network`() {
        world.place(at(0, 64, 0), NexusItems.controller.get())
        world.place(at(1, 64, 0), NexusItems.cable.get())
        world.place(at(2, 64, 0), NexusItems.storageCore.get())
        // With the cable at x 1 gone, the controller and the storage core no longer touch.
        world.breakBlock(at(1, 64, 0))

        val topology = world.level.getData(NexusAttachments.topology)
        assertEquals(setOf(node(at(0, 64, 0))), topology.networkAt(at(0, 64, 0))!!.nodes)
        // The storage core still gets a network record of its own, but without a controller that
        // network is OFFLINE.
        assertEquals(NetworkState.OFFLINE, topology.networkAt(at(2, 64, 0))!!.state)
    }

    @Test
    fun `a wireless node takes no cable, it joins its card's network and not the one beside it`() {
        world.place(at(0, 64, 0), NexusItems.controller.get())
        world.place(at(1, 64, 0), NexusItems.cable.get())
        world.place(at(2, 64, 0), NexusItems.cable.get())
        world.place(at(200, 64, 0), NexusItems.controller.get())
        val card = ItemStack(NexusItems.wirelessCards.getValue(WirelessRange.DIMENSION).get())
        // The card is used sneaking on the controller 200 blocks away first, and then plainly on
        // (2, 64, 0). The checks below expect (2, 64, 0) to end up in the far controller's network
        // with the DIMENSION range.
        world.use(at(200, 64, 0), card, sneaking = true)
        world.use(at(2, 64, 0), card)

        val topology = world.level.getData(NexusAttachments.topology)
        assertEquals(topology.networkAt(at(200, 64, 0))!!.id, topology.networkAt(at(2, 64, 0))!!.id)
        // The node at (2, 64, 0) sits right next to the cable at x 1 and still must not be counted
        // in the near controller's network.
        assertFalse(node(at(2, 64, 0)) in topology.networkAt(at(0, 64, 0))!!.nodes)
    }
}

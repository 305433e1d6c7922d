/*
 * Checks wireless cards in cable nodes. `card` makes a card of the given range and pairs it with
 * the controller position by a sneaking use. Using the card on a cable sets the block's `WIRELESS`
 * state and joins the node to the controller's network, and a sneaking use with an empty hand
 * takes the card back out. `online` reads the level's topology attachment to tell whether the
 * network at a position has any controller. The tests cover linking, range limits and a removal
 * that is refused when it would merge two networks.
 */
package dev.caltalin.infrastructure.wireless

import dev.caltalin.TestWorld
import dev.caltalin.TestWorld.Companion.at
import dev.caltalin.domain.network.WirelessRange
import dev.caltalin.infrastructure.block.NexusNodeBlock
import dev.caltalin.infrastructure.network.NetworkNoticePayload
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.registry.NexusItems
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import net.minecraft.core.BlockPos
import net.minecraft.world.item.ItemStack

class WirelessSocketsTest {
    private val world = TestWorld()
    private val controller = at(0, 64, 0)

    /**
     * The card is paired before it is returned, so each caller gets a card that already names this
     * controller.
     */
    private fun card(range: WirelessRange): ItemStack = ItemStack(NexusItems.wirelessCards.getValue(range).get()).also {
        world.use(controller, it, sneaking = true)
    }

    /**
     * The `!!` fails the test if the position belongs to no network at all, so a node must be
     * placed before it is checked.
     */
    private fun online(position: BlockPos) = world.level.getData(NexusAttachments.topology).networkAt(position)!!.controllers.isNotEmpty()

    @Test
    fun `a paired card in a node links it to its network without cable, and comes out again`() {
        world.place(controller, NexusItems.controller.get())
        world.place(at(40, 64, 0), NexusItems.cable.get())
        world.use(at(40, 64, 0), card(WirelessRange.LOCAL))
        assertTrue(world.level.getBlockState(at(40, 64, 0)).getValue(NexusNodeBlock.WIRELESS))
        assertTrue(online(at(40, 64, 0)))

        // A sneaking use with nothing in hand takes the card out into the main hand, and the node
        // falls back to having no controller.
        world.use(at(40, 64, 0), sneaking = true)
        assertEquals(NexusItems.wirelessCards.getValue(WirelessRange.LOCAL).get(), world.player.mainHandItem.item)
        assertFalse(online(at(40, 64, 0)))
    }

    @Test
    fun `a card links only within its range`() {
        world.place(controller, NexusItems.controller.get())
        world.place(at(100, 64, 0), NexusItems.cable.get())
        world.place(at(0, 64, 100), NexusItems.cable.get())
        world.use(at(100, 64, 0), card(WirelessRange.LOCAL))
        world.use(at(0, 64, 100), card(WirelessRange.DIMENSION))
        // The `LOCAL` card reaches the node 40 blocks out in the first test but not this one at
        // 100 blocks, while the `DIMENSION` card reaches 100.
        assertFalse(online(at(100, 64, 0)))
        assertTrue(online(at(0, 64, 100)))
    }

    @Test
    fun `a card whose removal would join two networks stays, with the merge notice`() {
        world.place(controller, NexusItems.controller.get())
        world.place(at(1, 64, 0), NexusItems.cable.get())
        world.place(at(2, 64, 0), NexusItems.cable.get())
        // The node at x=2 is joined to the controller at x=0 both by cable through x=1 and by its
        // card.
        world.use(at(2, 64, 0), card(WirelessRange.LOCAL))
        // The second controller at x=4 and the cable at x=3 sit next to the node, so taking the
        // card out would join this side to the first network.
        world.place(at(4, 64, 0), NexusItems.controller.get())
        world.place(at(3, 64, 0), NexusItems.cable.get())
        // The notice list is shared through `TestWorld`, so it is cleared here to keep only what
        // the refused removal posts.
        TestWorld.notices.clear()

        world.use(at(2, 64, 0), sneaking = true)
        assertEquals(listOf(NetworkNoticePayload("gui.nexus_storage.notice.merge_refused")), TestWorld.notices)
        // Both sides stay online and the node keeps its wireless state, so the refusal changes
        // nothing.
        assertTrue(world.level.getBlockState(at(2, 64, 0)).getValue(NexusNodeBlock.WIRELESS) && online(at(1, 64, 0)) && online(at(3, 64, 0)))
        // Once the bridging cable is gone, removing the card joins nothing, so it comes out and
        // the node stays online through its cable to x=0.
        world.breakBlock(at(3, 64, 0))
        world.use(at(2, 64, 0), sneaking = true)
        assertTrue(world.player.mainHandItem.item is WirelessCardItem && online(at(2, 64, 0)))
    }
}

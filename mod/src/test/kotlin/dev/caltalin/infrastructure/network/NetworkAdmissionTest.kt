/*
 * Checks the placement rules that keep networks apart. A cable that would touch two controller
 * networks fails, leaves the spot as air, keeps the held item and sends exactly one merge notice.
 * A controller placed beside an existing network is refused.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.TestWorld
import dev.caltalin.TestWorld.Companion.at
import dev.caltalin.infrastructure.registry.NexusItems
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import net.minecraft.world.InteractionResult

class NetworkAdmissionTest {
    private val world = TestWorld()

    @Test
    fun `a cable that would join two networks is refused with the merge notice`() {
        world.place(at(0, 64, 0), NexusItems.controller.get())
        world.place(at(1, 64, 0), NexusItems.cable.get())
        world.place(at(4, 64, 0), NexusItems.controller.get())
        world.place(at(3, 64, 0), NexusItems.cable.get())
        // The earlier placements may have produced notices, so the list is emptied and only the
        // refusal is left to compare.
        TestWorld.notices.clear()

        // Position (2, 64, 0) touches the cable at x 1 from the first controller and the cable at
        // x 3 from the second, so it would join them.
        assertEquals(InteractionResult.FAIL, world.place(at(2, 64, 0), NexusItems.cable.get()))
        assertTrue(world.level.getBlockState(at(2, 64, 0)).isAir)
        // A count of 1 shows that the refused placement used up nothing from the hand.
        assertEquals(1, world.player.mainHandItem.count)
        assertEquals(listOf(NetworkNoticePayload("gui.nexus_storage.notice.merge_refused")), TestWorld.notices)
    }

    @Test
    fun `a controller is refused next to any network`() {
        world.place(at(0, 64, 0), NexusItems.controller.get())
        world.place(at(1, 64, 0), NexusItems.cable.get())
        // (2, 64, 0) touches the cable at x 1, which already belongs to the first controller's
        // network.
        assertEquals(InteractionResult.FAIL, world.place(at(2, 64, 0), NexusItems.controller.get()))
    }
}

/*
 * Checks information panels. A panel placed against a wall faces out from it, and one placed on
 * the floor faces the player. The powered flag follows the network's state. Edits sent as
 * PanelEditPayload are refused for a stale revision or for a player other than the network's
 * creator. A stored document that cannot be read is kept unchanged. Tests open the menu with
 * world.use and read its client copy for status, session and revision before sending edits.
 */
package dev.caltalin.infrastructure.signage

import dev.caltalin.TestWorld
import dev.caltalin.TestWorld.Companion.at
import dev.caltalin.domain.signage.PanelDocument
import dev.caltalin.infrastructure.registry.NexusItems
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import net.minecraft.core.Direction
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.minecraft.world.phys.BlockHitResult
import net.minecraft.world.phys.Vec3
import net.neoforged.neoforge.network.PacketDistributor

class InformationPanelTest {
    private val world = TestWorld()
    private val controller = at(0, 64, 0)
    private val panel = at(1, 64, 0)

    /**
     * Reads the horizontal facing property from the block state at the given position.
     */
    private fun facing(position: net.minecraft.core.BlockPos) = world.level.getBlockState(position).getValue(BlockStateProperties.HORIZONTAL_FACING)
    /**
     * Always re-reads the block entity at the panel position and casts it, so it sees the entity
     * as it is at the time of the call.
     */
    private fun entity() = world.level.getBlockEntity(panel) as InformationPanelBlockEntity

    /** Alex's controller, and a panel against its east side whose back port takes its cable. */
    private fun placeOnNetwork() {
        world.place(controller, NexusItems.controller.get())
        // The panel item is used with the EAST face on the panel position, so the panel ends up
        // facing east with its back toward the controller at x 0.
        world.use(panel, ItemStack(NexusItems.informationPanel.get()), Direction.EAST)
        // One tick lets the new panel take up its network before the tests read its state.
        world.tick()
    }

    @Test
    fun `a panel placed against a wall faces out from it, on a floor it faces the player`() {
        world.use(panel, ItemStack(NexusItems.informationPanel.get()), Direction.EAST)
        assertEquals(Direction.EAST, facing(panel))
        // Placed on the floor while the player looks NORTH, the panel turns SOUTH to face back at
        // the player.
        world.place(at(3, 64, 0), NexusItems.informationPanel.get(), look = Direction.NORTH)
        assertEquals(Direction.SOUTH, facing(at(3, 64, 0)))
    }

    @Test
    fun `the panel shows powered while its network is online`() {
        placeOnNetwork()
        assertTrue(entity().powered)
        world.breakBlock(controller)
        // Twenty ticks are allowed after the controller is broken before powered must read false.
        world.tick(20)
        assertFalse(entity().powered)
    }

    @Test
    fun `a stale revision and a player who did not create the network are refused`() {
        placeOnNetwork()
        world.use(panel)
        val menu = world.player.client().containerMenu as InformationPanelMenu
        val edit = PanelDocument(List(8) { "line $it" })
        // The first edit carries the menu's current revision and eight lines, and status 1 marks
        // it accepted.
        PacketDistributor.sendToServer(PanelEditPayload(menu.containerId, menu.session, menu.revision, edit))
        assertEquals(1, menu.status)
        // The same revision is sent again after the panel moved on, and status 2 marks the
        // refusal.
        PacketDistributor.sendToServer(PanelEditPayload(menu.containerId, menu.session, menu.revision, PanelDocument()))
        assertEquals(2, menu.status)

        // A second player is created and stood at x 2.5, beside the panel, so the server accepts
        // the use.
        val other = ServerPlayer(world.server, world.level, "Bea").also { it.setPos(2.5, 64.0, 0.5); world.server.playerList.placeNewPlayer(it) }
        // The second player uses the panel with an empty hand through the server-side game mode,
        // clicking its top face at the block centre.
        other.gameMode.useItemOn(other, world.level, ItemStack.EMPTY, InteractionHand.MAIN_HAND, BlockHitResult(Vec3.atCenterOf(panel), Direction.UP, panel, false))
        val theirs = other.client().containerMenu as InformationPanelMenu
        PacketDistributor.sendToServer(PanelEditPayload(theirs.containerId, theirs.session, theirs.revision, PanelDocument()))
        // The second player holds a valid session and revision but did not create the network, so
        // the edit gets status 2 as well.
        assertEquals(2, theirs.status)
        // Neither refusal changed anything: the document is still the first edit, and the revision
        // is 1.
        assertEquals(edit to 1L, entity().document to entity().revision)
    }

    @Test
    fun `a document that cannot be read is kept as it was, the node is rejected and edits are refused`() {
        world.place(panel, NexusItems.informationPanel.get())
        // A saved empty document has its lines replaced with an empty list tag, which makes it
        // unreadable.
        val unreadable = PanelDocumentCodec.save(PanelDocument()).apply { put("lines", ListTag()) }
        entity().loadWithComponents(CompoundTag().apply { put("document", unreadable) }, world.level.registryAccess())
        // configure returns false for a panel whose stored document could not be read.
        assertFalse(entity().configure(0L, PanelDocument()))
        // Saving writes back the unreadable tag exactly as it was loaded, instead of a replacement
        // document.
        assertEquals(unreadable, entity().saveWithoutMetadata(world.level.registryAccess()).getCompound("document"))
    }
}

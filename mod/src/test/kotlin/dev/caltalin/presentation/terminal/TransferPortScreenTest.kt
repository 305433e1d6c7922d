/*
 * Renders the transfer port screen in a test world and checks what it draws. An import port is
 * placed and used, so the client's container menu is a TransferPortMenu. Two filters are set
 * through the screen, one item and one fluid, and a render is checked for their positions, the
 * filters heading and the hover tooltip. The enabled toggle and the low redstone button are then
 * clicked, which changes the port's block entity, and a second render must show the selected fill
 * moved between them.
 */
package dev.caltalin.presentation.terminal

import dev.caltalin.TestWorld
import dev.caltalin.TestWorld.Companion.at
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.domain.resource.PortRedstoneMode
import dev.caltalin.domain.resource.TransferPortKind
import dev.caltalin.infrastructure.block.TransferPortBlockEntity
import dev.caltalin.infrastructure.menu.TransferPortMenu
import dev.caltalin.infrastructure.registry.NexusItems
import dev.caltalin.presentation.theme.NexusTheme
import dev.caltalin.presentation.widget.NexusButton
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items

class TransferPortScreenTest {
    private val world = TestWorld()
    private val minecraft = Minecraft.getInstance()

    @AfterTest
    fun close() = minecraft.setScreen(null)

    /**
     * Each call renders into fresh graphics, so the items, texts, fills and tooltips it records
     * belong to that render alone.
     */
    private fun draw(screen: TransferPortScreen, mouseX: Int = 0, mouseY: Int = 0) =
        GuiGraphics(minecraft, minecraft.renderBuffers().bufferSource()).also { screen.render(it, mouseX, mouseY, 0f) }

    private fun button(screen: TransferPortScreen, label: String) =
        screen.children().filterIsInstance<NexusButton>().single { it.message.string == "gui.nexus_storage.transfer.$label" }

    /** Whether the button was drawn with the selected fill. */
    private fun GuiGraphics.selected(button: NexusButton) = fills.any { it.x1 == button.x + 1f && it.y1 == button.y + 1f && it.color == NexusTheme.Panel.selected }

    @Test
    fun `the screen draws ghost filters in the filters panel, names them on hover, and its buttons configure the port`() {
        val position = at(0, 65, 0)
        world.place(position, NexusItems.transferPorts.getValue(TransferPortKind.IMPORT).get())
        world.use(position)
        val menu = world.player.client().containerMenu as TransferPortMenu
        val screen = TransferPortScreen(menu, world.player.client().inventory, Component.literal("Import port"))
        minecraft.setScreen(screen)
        world.tick()
        screen.setFilter(0, ItemStack(Items.STONE))
        // Filter slot 1 gets a fluid key, which is drawn as a texture blit rather than an item.
        screen.setResourceFilter(1, ResourceKey(ResourceTypeId.FLUID, "minecraft:water"))

        // The first two targets are the stone and water filter slots, in the order they were set.
        val (stoneSlot, waterSlot) = screen.targets().take(2).map { it.second }
        val graphics = draw(screen, stoneSlot.x + 5, stoneSlot.y + 5)
        // Items and blits sit one pixel inside their slot, and the filters heading is drawn above
        // the first slot.
        assertTrue(graphics.items.any { it.stack.`is`(Items.STONE) && it.x == stoneSlot.x + 1f && it.y == stoneSlot.y + 1f })
        assertTrue(graphics.blits.any { it.x == waterSlot.x + 1f && it.y == waterSlot.y + 1f })
        assertTrue(graphics.texts.any { it.text == "gui.nexus_storage.transfer.filters" && it.y < stoneSlot.y })
        assertEquals(listOf("block.minecraft.stone"), graphics.tooltips.last().lines)

        val (toggle, low) = button(screen, "enabled") to button(screen, "redstone.low")
        // At first the port is enabled and low redstone is not selected; one click on each
        // disables the port and sets LOW on the block entity, and the next render shows the fill
        // moved.
        assertEquals(true to false, graphics.selected(toggle) to graphics.selected(low))
        listOf(toggle, low).forEach { screen.mouseClicked(it.x + 2.0, it.y + 2.0, 0) }
        val port = world.level.getBlockEntity(position) as TransferPortBlockEntity
        assertEquals(false to PortRedstoneMode.LOW, port.enabled to port.redstoneMode)
        draw(screen).let { assertEquals(false to true, it.selected(toggle) to it.selected(low)) }
    }
}

/*
 * Edits an information panel through its screen with simulated typing, key presses and clicks. It
 * types, pastes two lines, moves between lines, picks a colour and saves. It then checks the saved
 * document, and that the panel still has the document and its revision after its chunk is unloaded
 * and loaded again. `click` finds a `NexusButton` by its message string and presses it at two
 * pixels inside its corner.
 */
package dev.caltalin.presentation.signage

import com.mojang.blaze3d.platform.InputConstants
import dev.caltalin.TestWorld
import dev.caltalin.TestWorld.Companion.at
import dev.caltalin.domain.signage.PanelDocument
import dev.caltalin.infrastructure.signage.InformationPanelBlockEntity
import dev.caltalin.infrastructure.signage.InformationPanelMenu
import dev.caltalin.infrastructure.registry.NexusItems
import dev.caltalin.presentation.widget.NexusButton
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.components.EditBox
import net.minecraft.core.Direction
import net.minecraft.network.chat.Component
import net.minecraft.world.level.ChunkPos
import net.minecraft.world.item.ItemStack
import org.lwjgl.glfw.GLFW

class InformationPanelScreenTest {
    private val world = TestWorld()
    private val minecraft = Minecraft.getInstance()

    @Test
    fun `the creator types lines, pastes, moves between lines, picks a colour and saves, and the panel keeps it when its chunk is saved and loaded`() {
        val panel = at(1, 64, 0)
        world.place(at(0, 64, 0), NexusItems.controller.get())
        world.use(panel, ItemStack(NexusItems.informationPanel.get()), Direction.EAST)
        // The panel is placed facing east beside a controller, and using it opens the menu that
        // the screen is built on.
        world.use(panel)
        val menu = world.player.client().containerMenu as InformationPanelMenu
        val screen = InformationPanelScreen(menu, world.player.client().inventory, Component.literal("Panel"))
        minecraft.setScreen(screen)
        fun type(text: String) = text.forEach { screen.charTyped(it, 0) }
        fun press(key: Int) = screen.keyPressed(key, 0, 0)
        fun click(label: String) = screen.children().filterIsInstance<NexusButton>().first { it.message.string == label }.let { screen.mouseClicked(it.x + 2.0, it.y + 2.0, 0) }

        type("Hello")
        // Enter moves focus to the next line, so the paste below starts on line two.
        press(GLFW.GLFW_KEY_ENTER)
        // The CRLF in the clipboard splits the paste over two lines and leaves focus on the last
        // one.
        minecraft.keyboardHandler.clipboard = "Second\r\nThird"
        // The control key is held only around the V press, so the press is a paste and no later
        // key is treated as a shortcut.
        InputConstants.setKeyDown(GLFW.GLFW_KEY_LEFT_CONTROL, true)
        press(GLFW.GLFW_KEY_V)
        InputConstants.setKeyDown(GLFW.GLFW_KEY_LEFT_CONTROL, false)
        assertEquals("Third", (screen.focused as EditBox).value)
        press(GLFW.GLFW_KEY_UP)
        // Up returns to the second line, so the exclamation mark is appended to "Second".
        type("!")
        click("#86D0AA")
        click("gui.nexus_storage.sign.save")
        // The tick lets the screen close once the save has been accepted.
        screen.tick()
        assertNull(minecraft.screen)

        // The document keeps all eight lines, with the five untouched ones empty, and the chosen
        // colour.
        val expected = PanelDocument(listOf("Hello", "Second!", "Third") + List(5) { "" }, 0x86D0AA)
        assertEquals(expected, (world.level.getBlockEntity(panel) as InformationPanelBlockEntity).document)
        world.level.unloadChunk(ChunkPos(panel))
        world.level.loadChunk(ChunkPos(panel))
        val loaded = world.level.getBlockEntity(panel) as InformationPanelBlockEntity
        // The first save gave revision 1, and the reloaded block entity keeps both the document
        // and the revision.
        assertEquals(expected to 1L, loaded.document to loaded.revision)
    }
}

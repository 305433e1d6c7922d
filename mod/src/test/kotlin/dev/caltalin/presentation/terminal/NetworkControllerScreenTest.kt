/*
 * Drives the network controller screen in a test world. A controller is placed, and using it makes
 * the player's client container menu the one the screen is built over. The test empties the name
 * field with key presses and checks that the send button turns inactive. It then types a name,
 * submits it with Enter, and renders to read the colour of the result line. Finally it reopens the
 * screen to read the stored name back.
 */
package dev.caltalin.presentation.terminal

import dev.caltalin.TestWorld
import dev.caltalin.TestWorld.Companion.at
import dev.caltalin.infrastructure.menu.NetworkControllerMenu
import dev.caltalin.infrastructure.registry.NexusItems
import dev.caltalin.presentation.theme.NexusTheme
import dev.caltalin.presentation.widget.NexusButton
import dev.caltalin.presentation.widget.NexusSearchField
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component
import org.lwjgl.glfw.GLFW

class NetworkControllerScreenTest {
    private val world = TestWorld()
    private val minecraft = Minecraft.getInstance()

    @AfterTest
    fun close() = minecraft.setScreen(null)

    /**
     * Uses the block at the origin and casts the client's open container menu. Calling it a second
     * time uses the block again and builds a fresh screen, which is how the rename is read back
     * after sending.
     */
    private fun open(): NetworkControllerScreen {
        world.use(at(0, 64, 0))
        return NetworkControllerScreen(world.player.client().containerMenu as NetworkControllerMenu, world.player.client().inventory, Component.literal("Controller"))
            .also(minecraft::setScreen)
    }

    @Test
    fun `typing a name and pressing Enter renames the network, and a blank name cannot be sent`() {
        world.place(at(0, 64, 0), NexusItems.controller.get())
        val screen = open()
        val field = screen.children().filterIsInstance<NexusSearchField>().single()
        // A click just inside the field's top-left corner focuses it, so the key presses that
        // follow reach it.
        screen.mouseClicked(field.x + 2.0, field.y + 2.0, 0)
        // One Backspace per current character empties the field, whatever name it started with.
        repeat(field.value.length) { screen.keyPressed(GLFW.GLFW_KEY_BACKSPACE, 0, 0) }
        assertFalse(screen.children().filterIsInstance<NexusButton>().single().active)
        "Storage Hall".forEach { screen.charTyped(it, 0) }
        screen.keyPressed(GLFW.GLFW_KEY_ENTER, 0, 0)

        val graphics = GuiGraphics(minecraft, minecraft.renderBuffers().bufferSource()).also { screen.render(it, 0, 0, 0f) }
        // The result line is found by its key text, and its colour must be the success status
        // colour.
        assertEquals(NexusTheme.Status.success, graphics.texts.single { it.text == "gui.nexus_storage.controller.result.renamed" }.color)
        assertEquals("Storage Hall", open().children().filterIsInstance<NexusSearchField>().single().value)
    }
}

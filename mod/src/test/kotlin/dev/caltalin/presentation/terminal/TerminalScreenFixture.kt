package dev.caltalin.presentation.terminal

import com.mojang.blaze3d.platform.InputConstants
import dev.caltalin.infrastructure.menu.TerminalFixture
import dev.caltalin.infrastructure.network.TerminalUpdatePayload
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.AbstractWidget
import net.minecraft.core.BlockPos
import net.minecraft.network.chat.Component
import org.lwjgl.glfw.GLFW

/** The terminal screen over the client copy of a terminal the player opened, driven by clicks, keys and ticks. */
class TerminalScreenFixture(val terminal: TerminalFixture = TerminalFixture()) {
    val world get() = terminal.world
    val client get() = terminal.client
    val minecraft: Minecraft = Minecraft.getInstance()
    lateinit var screen: NexusTerminalScreen

    /**
     * Opens the menu at the position first, then builds and shows the screen over the client copy
     * and ticks once.
     */
    fun open(position: BlockPos = terminal.terminal): NexusTerminalScreen {
        terminal.open(position)
        screen = NexusTerminalScreen(client, world.player.client().inventory, Component.literal("Terminal"))
        minecraft.setScreen(screen)
        frame()
        return screen
    }

    /**
     * Shift is released here too, because held keys are a static set in InputConstants and would
     * stay held into the next test.
     */
    fun close() {
        minecraft.setScreen(null)
        InputConstants.setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, false)
    }

    /** A server tick, then a client tick of the screen shown. */
    fun frame(times: Int = 1) = repeat(times) { world.tick(); minecraft.screen?.tick() }

    fun draw(mouseX: Int = 0, mouseY: Int = 0) =
        GuiGraphics(minecraft, minecraft.renderBuffers().bufferSource()).also { minecraft.screen!!.render(it, mouseX, mouseY, 0f) }

    /**
     * Gives only visible children, in the screen's child order.
     */
    inline fun <reified T : AbstractWidget> widgets() = minecraft.screen!!.children().filterIsInstance<T>().filter { it.visible }

    fun widget(key: String) = widgets<AbstractWidget>().first { it.message.string == "gui.nexus_storage.$key" }

    /**
     * Clicks 2 px inside the widget's top-left corner.
     */
    fun click(widget: AbstractWidget, button: Int = 0) = minecraft.screen!!.mouseClicked(widget.x + 2.0, widget.y + 2.0, button)

    fun click(key: String) = click(widget(key))

    /** Where the inventory slot is on the terminal screen. */
    fun inventory(slot: Int): Pair<Double, Double> = client.slots.first { it.containerSlot == slot }
        .let { (screen.width - 432) / 2 + it.x + 4.0 to (screen.height - 256) / 2 + it.y + 4.0 }

    /**
     * The client copy receives an update built as the server builds them, on top of the view it
     * has, far enough ahead that the server's own updates (of a view with no production) are not
     * applied over it.
     */
    fun update(change: TerminalUpdatePayload.() -> TerminalUpdatePayload) = client.applyUpdate(client.view!!.copy(revision = client.view!!.revision + 1000, replace = true).change())
}

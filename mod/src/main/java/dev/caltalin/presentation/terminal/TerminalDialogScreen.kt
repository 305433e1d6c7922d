package dev.caltalin.presentation.terminal

import dev.caltalin.presentation.theme.NexusFonts
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component

/**
 * A dialog of panelWidth by panelHeight opened over a terminal screen: init fits the GUI
 * scale to it and centres it at left, top (subclasses add their widgets after), removal restores
 * the scale, and closing returns to back while the terminal's menu is still open.
 */
abstract class TerminalDialogScreen(
    title: Component,
    protected val parent: NexusTerminalScreen,
    private val panelWidth: Int,
    private val panelHeight: Int,
    private val back: Screen = parent,
) : Screen(title) {
    protected var left = 0
    protected var top = 0

    override fun init() {
        font = NexusFonts.font
        // The GUI scale is changed first, so the scaled width and height read next, and the
        // centring, use the new scale.
        NexusScreenScale.fit(minecraft!!, panelWidth, panelHeight)
        width = minecraft!!.window.guiScaledWidth
        height = minecraft!!.window.guiScaledHeight
        // Integer division rounds an odd leftover down, so a 15-pixel surplus puts the panel 7
        // pixels in.
        left = (width - panelWidth) / 2
        top = (height - panelHeight) / 2
    }

    override fun removed() {
        super.removed()
        NexusScreenScale.restore(minecraft!!)
    }

    override fun onClose() {
        // The dialog goes back to back only while the player's open container is still the
        // terminal's menu; otherwise null closes every screen.
        minecraft!!.setScreen(if (minecraft!!.player?.containerMenu == parent.menu) back else null)
    }

    override fun isPauseScreen(): Boolean = false

    protected fun text(key: String, vararg arguments: Any) = Component.translatable("gui.nexus_storage.$key", *arguments)
}

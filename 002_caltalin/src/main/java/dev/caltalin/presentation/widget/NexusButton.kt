package dev.caltalin.presentation.widget

import dev.caltalin.presentation.terminal.TerminalPreferences
import dev.caltalin.presentation.theme.NexusFonts
import dev.caltalin.presentation.theme.NexusTheme
import kotlin.math.max
import kotlin.math.min
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.Button
import net.minecraft.network.chat.Component
import net.minecraft.util.FastColor

open class NexusButton(
    x: Int,
    y: Int,
    width: Int,
    message: Component,
    pressed: () -> Unit,
) : Button(x, y, width, 20, message, { pressed() }, DEFAULT_NARRATION) {
    var isSelected: Boolean = false
    private var highlight = 0.0f
    private var lastFrame = 0L

    override fun renderWidget(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        val highlighted = active && isHoveredOrFocused
        val now = System.nanoTime()
        val target = if (highlighted) 1.0f else 0.0f
        // Highlight fades fully in or out over roughly 80 ms.
        val delta = if (lastFrame == 0L) 1.0f else ((now - lastFrame) / 1_000_000.0f / 80).coerceIn(0.0f, 1.0f)
        highlight = when {
            // With animations off the highlight snaps to its target instead of fading.
            !TerminalPreferences.animations.get() -> target
            highlighted -> min(target, highlight + delta)
            else -> max(target, highlight - delta)
        }
        // Stored after use so the next frame measures only its own elapsed time.
        lastFrame = now
        NexusPanel.draw(
            graphics,
            x,
            y,
            width,
            height,
            if (isSelected) NexusTheme.Panel.selected
            else FastColor.ARGB32.lerp(highlight, NexusTheme.Panel.default, NexusTheme.Panel.active),
            if (isSelected || highlighted) NexusTheme.Border.accent else NexusTheme.Border.default,
        )
        // Subclasses override only the label, keeping the panel and highlight fade.
        renderLabel(graphics)
    }

    protected open fun renderLabel(graphics: GuiGraphics) {
        renderScrollingString(graphics, NexusFonts.font, 4, if (active) NexusTheme.Text.primary else NexusTheme.Text.disabled)
    }
}

package dev.caltalin.presentation.widget

import dev.caltalin.presentation.icon.NexusGlyph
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
) : Button(x, y, width, NexusTheme.ControlHeight.sm, message, { pressed() }, DEFAULT_NARRATION) {
    var isSelected: Boolean = false
    /** An emphasised button is the screen's main action: accent-tinted even when not hovered. */
    var emphasis: Boolean = false
    private var glyph: NexusGlyph? = null
    private var highlight = 0.0f
    private var lastFrame = 0L

    /** A button with a pixel glyph before its label, or none when the glyph is null. */
    constructor(x: Int, y: Int, width: Int, message: Component, glyph: NexusGlyph?, pressed: () -> Unit) : this(x, y, width, message, pressed) {
        this.glyph = glyph
    }

    override fun renderWidget(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        val highlighted = active && isHoveredOrFocused
        val now = System.nanoTime()
        val target = if (highlighted) 1.0f else 0.0f
        // Highlight fades fully in or out over roughly 80 ms.
        val delta = if (lastFrame == 0L) 1.0f else ((now - lastFrame) / 1_000_000.0f / NexusTheme.Motion.fastMillis).coerceIn(0.0f, 1.0f)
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
            else if (emphasis) FastColor.ARGB32.lerp(highlight, NexusTheme.Accent.dark, NexusTheme.Accent.muted)
            else FastColor.ARGB32.lerp(highlight, NexusTheme.Panel.default, NexusTheme.Panel.active),
            if (isSelected || highlighted || emphasis) NexusTheme.Border.accent else NexusTheme.Border.default,
        )
        // Subclasses override only the label, keeping the panel and highlight fade.
        renderLabel(graphics)
    }

    protected open fun renderLabel(graphics: GuiGraphics) {
        val color = if (active) NexusTheme.Text.primary else NexusTheme.Text.disabled
        val glyph = glyph
        if (glyph == null) {
            renderScrollingString(graphics, NexusFonts.font, 4, color)
            return
        }
        // The glyph sits 6 pixels in from the left; the label keeps a 16-pixel margin on both
        // sides so it stays centred without running into the glyph.
        glyph.draw(graphics, x + 6, y + (height - NexusGlyph.SIZE) / 2, color)
        renderScrollingString(graphics, NexusFonts.font, 16, color)
    }
}

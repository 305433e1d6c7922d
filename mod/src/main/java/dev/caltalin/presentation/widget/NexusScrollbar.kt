/*
 * A vertical scrollbar whose thumb size and position come from a ScrollRange and the current
 * offset. Clicks, drags and the arrow, page, Home and End keys each compute a new offset and pass
 * it through move. move clamps the offset to the range and calls changed only when the value
 * actually differs.
 */
package dev.caltalin.presentation.widget

import dev.caltalin.presentation.theme.NexusTheme
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.AbstractWidget
import net.minecraft.client.gui.narration.NarratedElementType
import net.minecraft.client.gui.narration.NarrationElementOutput
import net.minecraft.network.chat.Component
import org.lwjgl.glfw.GLFW

/** Small proportional scrollbar. */
class NexusScrollbar(x: Int, y: Int, height: Int, private val changed: (Int) -> Unit) :
    AbstractWidget(x, y, NexusTheme.Scrollbar.width, height, Component.translatable("gui.nexus_storage.scrollbar")) {
    var range = ScrollRange(0, 1)
    var offset = 0
    var dragging = false
        private set
    /**
     * Cursor distance below the thumb top at the moment of pressing, so a drag keeps the thumb
     * under the same point of the cursor.
     */
    private var grab = 0.0
    private val thumbHeight get() = range.thumbSize(height, NexusTheme.Scrollbar.minimumThumb)
    private val thumbTop get() = y + range.thumbStart(offset, height - thumbHeight)

    override fun renderWidget(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        graphics.fill(x, y, x + width, y + height, NexusTheme.Background.void)
        val top = thumbTop
        graphics.fill(
            x,
            top,
            x + width,
            top + thumbHeight,
            if (isHoveredOrFocused) NexusTheme.Accent.primary else NexusTheme.Border.strong,
        )
    }

    override fun onClick(mouseX: Double, mouseY: Double, button: Int) {
        dragging = true
        // Pressing on the thumb keeps that grip, while pressing the track centres the thumb on the
        // cursor. For example, a 10-pixel thumb clicked 40 pixels down the track passes pixel 35
        // to offsetAt.
        grab = if (mouseY >= thumbTop && mouseY < thumbTop + thumbHeight) {
            mouseY - thumbTop
        } else {
            thumbHeight / 2.0
        }
        move(range.offsetAt(mouseY - y - grab, height - thumbHeight))
    }

    override fun onDrag(mouseX: Double, mouseY: Double, dragX: Double, dragY: Double) =
        move(range.offsetAt(mouseY - y - grab, height - thumbHeight))

    override fun onRelease(mouseX: Double, mouseY: Double) {
        dragging = false
    }

    /**
     * Every input path ends here, so the listener never receives an out-of-range or repeated
     * offset.
     */
    fun move(value: Int) {
        val next = range.clamp(value)
        if (next != offset) {
            offset = next
            changed(next)
        }
    }

    override fun keyPressed(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        val next = when (keyCode) {
            GLFW.GLFW_KEY_UP -> offset - 1
            GLFW.GLFW_KEY_DOWN -> offset + 1
            // Page keys step by the range's visible count, and the clamp in move keeps the result
            // in bounds.
            GLFW.GLFW_KEY_PAGE_UP -> offset - range.visible
            GLFW.GLFW_KEY_PAGE_DOWN -> offset + range.visible
            GLFW.GLFW_KEY_HOME -> 0
            GLFW.GLFW_KEY_END -> range.maximum
            else -> return false
        }
        move(next)
        return true
    }

    override fun updateWidgetNarration(output: NarrationElementOutput) {
        output.add(NarratedElementType.TITLE, message)
        // The narrated position is 1-based.
        output.add(
            NarratedElementType.POSITION,
            Component.translatable("gui.nexus_storage.scroll_position", offset + 1, range.total),
        )
    }
}

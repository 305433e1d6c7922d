/*
 * Draws a small square toggle for one resource category, showing the category's icon instead of
 * text, tinted by whether it is selected, and shows a floating popover with the category's
 * translated name once the pointer has rested on it. renderPopover keeps the hover start time
 * across calls, so it has to run on each frame to time the hover and to reset it when the pointer
 * leaves.
 */
package dev.caltalin.presentation.widget

import dev.caltalin.api.NexusResourceCategory
import dev.caltalin.presentation.theme.NexusFonts
import dev.caltalin.presentation.theme.NexusTheme

import java.util.Locale

import kotlin.math.ceil

import net.minecraft.Util
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.narration.NarratedElementType
import net.minecraft.client.gui.narration.NarrationElementOutput
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent

class NexusResourceFilterButton(
    x: Int,
    y: Int,
    val category: NexusResourceCategory,
    pressed: () -> Unit
) : NexusButton(x, y, 20, label(category), pressed) {
    /**
     * Null whenever the button is hidden or not hovered; otherwise the millisecond time of the
     * first hovered call.
     */
    private var hoverStart: Long? = null

    fun renderPopover(graphics: GuiGraphics, screenWidth: Int, screenHeight: Int) {
        if (!visible || !isHovered) {
            hoverStart = null
            return
        }
        val now = Util.getMillis()
        // The first hovered call records its own time as the start, so the delay counts from then.
        val started = hoverStart ?: now.also { hoverStart = it }
        // Only show the popover after the pointer has rested on the button for a moment.
        if (now - started < 300) return
        val font = NexusFonts.font
        val scale = NexusTypography.scale(message, 0.8f)
        val padding = 6
        // Size in screen pixels is the scaled text plus 6 pixels of padding on each side: text 50
        // wide at scale 0.8 gives ceil(40) + 12 = 52.
        val width = ceil(font.width(message) * scale).toInt() + padding * 2
        val height = ceil(font.lineHeight * scale).toInt() + padding * 2
        // Centres the popover under the button, then keeps it inside the screen margins; the upper
        // bound is raised to at least the padding so the range stays valid when the popover is
        // wider than the screen.
        val left = (x + (this.width - width) / 2).coerceIn(padding, (screenWidth - width - padding).coerceAtLeast(padding))
        // Sits 4 pixels below the button but moves up when it would run past the bottom margin.
        val top = (y + this.height + 4).coerceAtMost(screenHeight - height - padding)
        graphics.pose().pushPose()
        // Raises the popover to depth 500 so it draws over things drawn at lower depth.
        graphics.pose().translate(0f, 0f, 500f)
        NexusCanvas.shadow(graphics, left, top, width, height, 2f)
        NexusPanel.draw(graphics, left, top, width, height, NexusTheme.Background.surface, NexusTheme.Border.strong)
        NexusTypography.draw(graphics, message, left + padding, top + padding, width - padding * 2, NexusTheme.Text.primary, scale)
        graphics.pose().popPose()
    }

    override fun updateWidgetNarration(output: NarrationElementOutput) {
        super.updateWidgetNarration(output)
        output.add(NarratedElementType.HINT, Component.translatable("gui.nexus_storage.filter.toggle_hint"))
    }

    override fun renderLabel(graphics: GuiGraphics) {
        val color = if (isSelected) NexusTheme.Accent.primary else NexusTheme.Text.secondary
        // Insets the icon 2 pixels on each side, so a 20-pixel button gets a 16-pixel icon.
        NexusResourceCategoryIcon.draw(graphics, category, x + 2, y + 2, width - 4, color)
    }

    companion object {
        /**
         * Key is built from the enum name in lower case with the root locale, so a category like
         * FLUID maps to "...category.fluid" under any system locale.
         */
        private fun label(category: NexusResourceCategory): MutableComponent =
            Component.translatable("gui.nexus_storage.filter.category.${category.name.lowercase(Locale.ROOT)}")
    }
}

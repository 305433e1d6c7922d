/*
 * Draws one row of a job list: a panel, the resource icon with its amount, the item or fluid name,
 * a translated state label, and a progress bar of completed against total. Nothing is drawn until
 * row is set, not even the panel.
 */
package dev.caltalin.presentation.widget

import dev.caltalin.infrastructure.network.TerminalRow
import dev.caltalin.presentation.theme.NexusFonts
import dev.caltalin.presentation.theme.NexusTheme
import java.util.Locale
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component

class NexusJobRow(
    x: Int,
    y: Int,
    width: Int,
    pressed: () -> Unit,
) : NexusButton(x, y, width, Component.empty(), pressed) {
    var row: TerminalRow? = null

    override fun renderWidget(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        val job = row ?: return
        val font = NexusFonts.font
        NexusPanel.draw(
            graphics,
            x,
            y,
            width,
            height,
            if (isSelected) NexusTheme.Panel.selected else NexusTheme.Panel.default,
            if (isSelected || isHoveredOrFocused) NexusTheme.Border.accent else NexusTheme.Border.subtle,
        )
        NexusResourceIcon.draw(graphics, job.item, job.fluid, x + 2, y + 2, job.amount.toString())
        // The fluid's name is used whenever the job carries a fluid, otherwise the item's name.
        val name = if (job.fluid.isEmpty) job.item.hoverName else job.fluid.hoverName
        // The name starts 24 pixels in and ends 8 pixels before the state label at the middle. For
        // example, a width of 200 leaves 68 pixels.
        val labelWidth = width / 2 - 32
        graphics.drawString(font, font.plainSubstrByWidth(name.string, labelWidth), x + 24, y + 1, NexusTheme.Text.primary, false)
        // The key is built from the state lowercased with Locale.ROOT, so it does not change with
        // the user's locale.
        graphics.drawString(font, Component.translatable("gui.nexus_storage.job.${job.jobState.lowercase(Locale.ROOT)}"), x + width / 2, y + 1, NexusTheme.Text.secondary, false)
        // A 2-pixel bar sits 6 pixels above the bottom edge and ends 8 pixels before the right
        // edge.
        NexusProgressBar.draw(graphics, x + 24, y + height - 6, width - 32, 2, job.completed.toLong(), job.total.toLong())
    }
}

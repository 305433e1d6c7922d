/*
 * Draws dashboard widgets into a GuiGraphics: shapes go straight into the GUI vertex buffer, and
 * strings and item icons go through GuiGraphics. Every call uses the current pose, so a
 * translation pushed by the caller moves everything drawn here.
 */
package dev.caltalin.presentation.monitoring

import net.minecraft.client.gui.Font
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.renderer.RenderType
import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack

/**
 * Executa na GUI o desenho do monitor; as formas são enviadas como quads.
 */
class GuiMonitorCanvas(
    private val graphics: GuiGraphics,
    private val font: Font,
) : MonitorCanvas {
    override fun quad(points: FloatArray, color: Int) {
        val consumer = graphics.bufferSource().getBuffer(RenderType.gui())
        // Takes four x,y pairs (at least 8 floats) and emits the corners in reverse order, pair 3
        // first and pair 0 last, each transformed by the current pose matrix.
        for (index in 3 downTo 0) {
            consumer.addVertex(graphics.pose().last().pose(), points[index * 2], points[index * 2 + 1], 0f).setColor(color)
        }
    }

    override fun text(text: Component, x: Float, y: Float, color: Int, width: Int) {
        // Only the plain string is drawn, clipped to the given pixel width, without shadow;
        // coordinates are truncated to whole pixels.
        graphics.drawString(font, font.plainSubstrByWidth(text.string, width), x.toInt(), y.toInt(), color, false)
    }

    override fun centeredText(text: Component, x: Float, y: Float, color: Int, width: Int) {
        val value = font.plainSubstrByWidth(text.string, width)
        // x is the centre: a 30-pixel string at x 48 starts at 33.
        graphics.drawString(font, value, (x - font.width(value) / 2f).toInt(), y.toInt(), color, false)
    }

    override fun item(item: ItemStack, x: Float, y: Float) {
        if (!item.isEmpty) graphics.renderItem(item, x.toInt(), y.toInt())
    }
}

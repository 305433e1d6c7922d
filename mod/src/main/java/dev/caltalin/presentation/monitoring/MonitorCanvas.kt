/*
 * Drawing operations the dashboard relies on, where implementations supply quads, text and items.
 */
package dev.caltalin.presentation.monitoring

import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack

/** Abstração de desenho usada pelo dashboard. */
interface MonitorCanvas {
    /**
     * Corners go top-left, top-right, bottom-right, bottom-left as x,y pairs, the layout quad
     * expects.
     */
    fun rectangle(x: Float, y: Float, width: Float, height: Float, color: Int) =
        quad(floatArrayOf(x, y, x + width, y, x + width, y + height, x, y + height), color)

    fun quad(points: FloatArray, color: Int)
    fun text(text: Component, x: Float, y: Float, color: Int, width: Int)
    fun centeredText(text: Component, x: Float, y: Float, color: Int, width: Int)
    fun item(item: ItemStack, x: Float, y: Float)
}

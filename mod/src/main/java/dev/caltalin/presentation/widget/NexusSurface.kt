package dev.caltalin.presentation.widget

import dev.caltalin.presentation.theme.NexusTheme
import net.minecraft.client.gui.GuiGraphics

/**
 * The edge bevel over a panel's body: a translucent light lip along the top row and a shadow lip
 * along the bottom row.
 */
object NexusSurface {
    fun draw(graphics: GuiGraphics, x: Int, y: Int, width: Int, height: Int) {
        // A zero or negative size draws nothing; with height 0 the shadow lip would otherwise land
        // one row above y.
        if (width <= 0 || height <= 0) return
        graphics.fill(x, y, x + width, y + 1, NexusTheme.Material.lipLight)
        graphics.fill(x, y + height - 1, x + width, y + height, NexusTheme.Material.lipShadow)
    }
}

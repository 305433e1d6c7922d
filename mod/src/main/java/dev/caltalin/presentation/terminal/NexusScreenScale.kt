package dev.caltalin.presentation.terminal

import net.minecraft.client.Minecraft

/**
 * Lets a fixed-size screen fit the window: fit lowers the applied GUI scale, never the option, to
 * the largest that shows the whole panel (at least 1); restore puts back the scale the options
 * give. Callers read the window's GUI-scaled size after fit.
 */
object NexusScreenScale {
    fun fit(minecraft: Minecraft, width: Int, height: Int) {
        val window = minecraft.window
        var scale = configured(minecraft)
        // For example, an 854 by 480 window at scale 2 offers 427 by 240, too small for a 432 by
        // 256 panel, so the scale drops to 1.
        while (scale > 1 && (window.width / scale < width || window.height / scale < height)) scale--
        window.setGuiScale(scale.toDouble())
    }

    fun restore(minecraft: Minecraft) {
        minecraft.window.setGuiScale(configured(minecraft).toDouble())
    }

    /**
     * The option goes through calculateScale, so fit and restore both start from the scale the
     * window would actually apply, not from the raw option value.
     */
    private fun configured(minecraft: Minecraft): Int =
        minecraft.window.calculateScale(minecraft.options.guiScale().get(), minecraft.isEnforceUnicode)
}

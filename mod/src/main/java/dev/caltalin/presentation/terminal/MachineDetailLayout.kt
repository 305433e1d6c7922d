/*
 * Fixed pixel positions and sizes for a 432 by 320 machine detail panel.
 */
package dev.caltalin.presentation.terminal

object MachineDetailLayout {
    const val width = 432
    const val height = 320
    const val inset = 16
    const val headerY = 32
    const val modelSize = 80
    /**
     * 16 inset + 80 model + 16 = 112, so text starts one inset right of the model.
     */
    const val textX = 112
    const val statusY = 78
    const val locationY = 108
    const val equipmentX = 144
    const val equipmentPitch = 24
    const val equipmentY = 122
    const val capabilitiesY = 150
    const val recipesY = 176
    const val searchY = 198
    const val productsY = 226
    const val productsHeight = 44
    const val scrollbarX = 330
    const val progressX = 354
    /**
     * 354 + 62 = 416 = 432 - 16, so the bar ends one inset from the right edge.
     */
    const val progressWidth = 62
}

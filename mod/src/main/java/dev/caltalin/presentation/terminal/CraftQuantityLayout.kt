/*
 * Fixed pixel positions and sizes for a 320 by 214 craft quantity panel.
 */
package dev.caltalin.presentation.terminal

object CraftQuantityLayout {
    const val width = 320
    const val height = 214
    const val inset = 12
    const val inputX = 112
    const val inputY = 63
    const val inputWidth = 88
    const val minusX = 78
    /**
     * The minus button ends at 78 + 24 = 102 and the input at 112 + 88 = 200, so each adjuster
     * sits 10 px from the input.
     */
    const val plusX = 210
    const val adjustmentY = 58
    const val adjustmentWidth = 24
    const val footerInset = 32
    const val backWidth = 100
    const val previewWidth = 148
    const val productTextX = 40
    const val titleY = 40
    const val strategyTitleY = 94
    const val strategyY = 108
    const val strategyWidth = 96
    const val strategyGap = 4
    const val noticeY = 146
}

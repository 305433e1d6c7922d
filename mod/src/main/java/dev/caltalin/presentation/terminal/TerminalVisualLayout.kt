/*
 * Gathers the pixel positions and sizes that terminal widgets share so they line up on one grid.
 * Many right edges meet at x = 412: nextX + pagingWidth, machineDetailX + machineDetailWidth,
 * hardwareMeterX + hardwareMeterWidth and filterX + filterWidth all sum to it, so moving that edge
 * means changing these pairs together.
 */
package dev.caltalin.presentation.terminal

object TerminalVisualLayout {
    /**
     * The scrollbar sits just right of the content column's 412 edge.
     */
    const val scrollbarX = 416
    const val viewportHeight = 88
    const val monitorColumnWidth = 144
    /**
     * A 164 px pitch on 144 px columns leaves 20 px between monitor columns.
     */
    const val monitorColumnPitch = 164
    const val monitorRowPitch = 42
    const val monitorActivityY = 88
    const val deviceIconScale = 2f
    const val deviceTextX = 56
    const val deviceProductX = 78
    const val deviceProductY = 38
    const val deviceProgressY = 61
    const val deviceHintY = 74
    const val sidebarX = 8
    const val sidebarWidth = 88
    const val statusY = 38
    const val capacityY = 76
    const val coresY = 104
    const val hintY = 122
    const val depositY = 196
    const val pagingY = 4
    const val pageY = 8
    const val errorY = 228
    const val pagingWidth = 20
    const val previousX = 316
    const val nextX = 392
    const val pageX = 344
    /**
     * TechnologyPanel draws its stage detail frame at this width.
     */
    const val contentWidth = 308
    const val resourceWidth = 308
    /** Left edge of the storage and crafting hints in the 688-wide chrome, where its content column starts. */
    const val resourceHintX = 132
    /**
     * The detail column spans 104 px from x = 308 to the content column's edge at x = 412.
     */
    const val detailX = 308
    const val detailWidth = 104
    /**
     * Machine cells are 28 px on a 30 px pitch, leaving 2 px between them.
     */
    const val machinePitch = 30
    const val machineSize = 28
    const val serverPreviousX = 310
    const val serverNextX = 396
    const val serverLabelX = 360
    const val hardwareScrollbarX = 238
    const val hardwarePitch = 34
    const val hardwareRowPitch = 36
    const val hardwareActionY = 128
    const val hardwareButtonWidth = 64
    const val hardwareMeterX = 248
    const val hardwareMeterWidth = 164
    const val hardwareMeterPitch = 24
    const val machineDetailX = 204
    const val machineDetailWidth = 208
    const val deviceActionY = 124
    const val moduleX = 340
    const val moduleWidth = 64
    const val moduleSlotY = 76
    const val moduleActionY = 112
    const val industrialBodyWidth = 230
    const val meterHeight = 4
    const val navigationY = 28
    const val navigationPitch = 18
    const val summaryInset = 4
    const val footerY = 244
    /**
     * Setting rows are 16 px tall on a 20 px pitch, leaving 4 px between rows.
     */
    const val settingPitch = 20
    const val settingHeight = 16
    const val searchTextInset = 6
    const val itemSize = 16
    const val filterX = 348
    const val filterWidth = 64
    const val tabWidth = 56
    /**
     * Tabs are 56 px wide on a 60 px pitch, leaving 4 px between tabs.
     */
    const val tabPitch = 60
    const val quantityY = 172
    const val quantityWidth = 44
    const val maximumX = 56
    const val maximumWidth = 40
    const val previewWidth = 420
    const val previewHeight = 272
    const val graphWidth = 240
    const val graphPitch = 40
    const val graphNodeHeight = 32
    const val graphVisibleRows = 4
    const val graphSummaryX = 256
    const val graphSummaryWidth = 148
    const val previewButtonWidth = 100
    const val previewLines = 12
}

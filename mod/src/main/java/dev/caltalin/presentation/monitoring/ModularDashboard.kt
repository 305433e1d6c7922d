/*
 * Renders a grid layout of monitor tiles from one frame snapshot and a metric history. draw fills
 * the whole grid, then translates the pose to each tile's origin so widget and its helpers work in
 * tile-local pixels. widget paints the common panel and title, then hands off by widget kind to a
 * ring gauge, a history chart, a job list, centred counts or a diagnostics list. All shapes and
 * text go through MonitorCanvas, backed here by GuiMonitorCanvas.
 */
package dev.caltalin.presentation.monitoring

import dev.caltalin.application.format.DisplayAmounts
import dev.caltalin.application.monitoring.MetricHistory
import dev.caltalin.application.monitoring.MetricSample
import dev.caltalin.domain.monitoring.MonitorLayout
import dev.caltalin.domain.monitoring.MonitorTile
import dev.caltalin.domain.monitoring.MonitorWidget
import dev.caltalin.domain.network.NetworkState
import dev.caltalin.infrastructure.monitoring.MonitorFrame
import dev.caltalin.presentation.theme.NexusTheme
import net.minecraft.client.gui.Font
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

object ModularDashboard {
    /**
     * Pixel size of one layout cell: a 2×1 tile covers 192×96 pixels.
     */
    const val CELL = 96

    fun draw(graphics: GuiGraphics, font: Font, frame: MonitorFrame, history: MetricHistory, layout: MonitorLayout) {
        graphics.fill(0, 0, layout.width * CELL, layout.height * CELL, NexusTheme.Background.base)
        for (tile in layout.tiles) {
            // Push and pop around each tile so translations do not add up from one tile to the
            // next.
            graphics.pose().pushPose()
            graphics.pose().translate(tile.x * CELL.toFloat(), tile.y * CELL.toFloat(), 0f)
            widget(GuiMonitorCanvas(graphics, font), frame, history, tile)
            graphics.pose().popPose()
        }
    }

    private fun widget(canvas: MonitorCanvas, frame: MonitorFrame, history: MetricHistory, tile: MonitorTile) {
        val width = tile.width * CELL.toFloat()
        val height = tile.height * CELL.toFloat()
        // Any status other than exactly ONLINE switches the whole tile to the warning colour.
        val accent = if (frame.status == NetworkState.ONLINE.name) NexusTheme.Accent.primary else NexusTheme.Status.warning
        // The panel is inset by PADDING/4 on each side: in a 96-pixel cell it spans 2 to 94.
        canvas.rectangle(PADDING / 4f, PADDING / 4f, width - PADDING / 2f, height - PADDING / 2f, NexusTheme.Background.surface)
        // A one-pixel accent strip along the top edge of the panel.
        canvas.rectangle(PADDING / 4f, PADDING / 4f, width - PADDING / 2f, 1f, accent)
        canvas.text(label(tile.kind), PADDING, 10f, accent, (width - PADDING * 2).toInt())

        when (tile.kind) {
            MonitorWidget.MEMORY, MonitorWidget.STORAGE, MonitorWidget.ENERGY, MonitorWidget.POWER -> {
                // POWER shows consumption measured against supply, so the gauge reads the share of
                // supply in use.
                val (value, capacity) = when (tile.kind) {
                    MonitorWidget.MEMORY -> frame.memory to frame.memoryCapacity
                    MonitorWidget.STORAGE -> frame.stored to frame.storageCapacity
                    MonitorWidget.ENERGY -> frame.energy to frame.energyCapacity
                    else -> frame.consumption to frame.supply
                }
                gauge(canvas, width, height, value, capacity, tile.kind == MonitorWidget.MEMORY, accent)
            }
            // ENERGY_HISTORY plots stored energy; POWER_HISTORY plots consumption.
            MonitorWidget.ENERGY_HISTORY, MonitorWidget.POWER_HISTORY -> chart(canvas, history, width, height, tile.kind == MonitorWidget.ENERGY_HISTORY, frame, accent)
            MonitorWidget.JOBS -> {
                canvas.text(Component.literal(frame.activeJobs.toString()), PADDING, 24f, NexusTheme.Text.primary, (width - PADDING * 2).toInt())
                // Rows are 27 pixels tall, starting at y 41; a 96-pixel tile fits (96−42)/27 = 2
                // jobs and a 192-pixel tile fits 5.
                frame.jobs.take(((height - 42) / 27).toInt()).forEachIndexed { index, job ->
                    val y = 41f + index * 27f
                    canvas.item(job.item, PADDING, y)
                    canvas.text(Component.literal(DisplayAmounts.decimal(job.amount)).append(" ").append(job.item.hoverName), 28f, y, NexusTheme.Text.primary, (width - 36f).toInt())
                    canvas.rectangle(28f, y + 13f, width - 36f, 3f, NexusTheme.Border.subtle)
                    // progress is read on a 0–1000 scale: 500 fills half the bar.
                    canvas.rectangle(28f, y + 13f, (width - 36f) * job.progress / 1000f, 3f, accent)
                }
            }
            // SERVERS shows powered over total servers; MACHINES shows the machine count. Both are
            // centred in the tile.
            MonitorWidget.SERVERS, MonitorWidget.MACHINES -> canvas.centeredText(Component.literal(if (tile.kind == MonitorWidget.SERVERS) "${frame.poweredServers}/${frame.servers}" else frame.machines.toString()),
                width / 2f, height / 2f, NexusTheme.Text.primary, (width - PADDING * 2).toInt())
            MonitorWidget.DIAGNOSTICS -> {
                canvas.text(Component.translatable("gui.nexus_storage.status.${frame.status.lowercase()}"), PADDING, PADDING + 22f, accent, (width - PADDING * 2).toInt())
                // Only readings with something waiting are listed, 12 pixels apart; a 96-pixel
                // tile fits (96−48)/12 = 4 lines.
                frame.diagnostics.filter { it.waiting > 0 }.take(((height - 48) / 12).toInt()).forEachIndexed { index, reading ->
                    canvas.text(
                        Component.translatable("gui.nexus_storage.diagnostic.${reading.kind.name.lowercase()}")
                            .append(" (${reading.waiting})"),
                        PADDING,
                        PADDING + 40f + index * 12f,
                        NexusTheme.Status.warning,
                        (width - PADDING * 2).toInt(),
                    )
                }
            }
        }
    }

    /** Desenha o arco do medidor como um quad por segmento. */
    private fun gauge(canvas: MonitorCanvas, width: Float, height: Float, value: Long, capacity: Long, memory: Boolean, accent: Int) {
        // Zero or negative capacity gives an empty ring. Value 750 of 1000 gives 0.75, and the
        // result is kept within 0..1.
        val ratio = if (capacity > 0L) (value.toDouble() / capacity.toDouble()).coerceIn(0.0, 1.0) else 0.0
        // The ring fits whichever is tighter, width or height: in a 96×96 tile, (96−24)/2 = 36 and
        // (96−52)/2 = 22, so the radius is 22.
        val radius = minOf((width - PADDING * 3f) / 2f, (height - 52f) / 2f)
        val centerX = width / 2f
        val centerY = 24f + (height - 52f) / 2f
        // The 96 segments start at the top (−π/2). Screen y grows downward, so rising angles go
        // clockwise. The ring is 3 pixels thick.
        for (step in 0 until 96) {
            val a1 = step * Math.PI * 2 / 96 - Math.PI / 2
            val a2 = (step + 1) * Math.PI * 2 / 96 - Math.PI / 2
            canvas.quad(floatArrayOf(
                (centerX + cos(a1) * radius).toFloat(), (centerY + sin(a1) * radius).toFloat(),
                (centerX + cos(a2) * radius).toFloat(), (centerY + sin(a2) * radius).toFloat(),
                (centerX + cos(a2) * (radius - 3f)).toFloat(), (centerY + sin(a2) * (radius - 3f)).toFloat(),
                (centerX + cos(a1) * (radius - 3f)).toFloat(), (centerY + sin(a1) * (radius - 3f)).toFloat(),
            ), if (step < ratio * 96) accent else NexusTheme.Border.subtle)
        }
        // The percentage is truncated, so 0.999 shows 99%; without capacity a dash is shown.
        canvas.centeredText(Component.literal(if (capacity > 0L) "${(ratio * 100).toInt()}%" else "—"), centerX, centerY - 4f, NexusTheme.Text.primary, (radius * 2f - PADDING).toInt())
        canvas.centeredText(Component.literal(gaugeFormat(memory, value)), centerX, height - 24f, accent, (width - PADDING * 2).toInt())
        canvas.centeredText(Component.translatable("gui.nexus_storage.monitor_screen.capacity", gaugeFormat(memory, capacity)), centerX, height - 13f, NexusTheme.Text.tertiary, (width - PADDING * 2).toInt())
    }

    private fun chart(canvas: MonitorCanvas, history: MetricHistory, width: Float, height: Float, energy: Boolean, frame: MonitorFrame, accent: Int) {
        val samples = history.values()
        fun value(sample: MetricSample) = if (energy) sample.energy else sample.consumption
        // The scale is the larger of capacity (or supply) and the highest sample, and never below
        // 1. This avoids dividing by zero and keeps every point inside the graph.
        val maximum = max(1L, max(if (energy) frame.energyCapacity else frame.supply, samples.maxOfOrNull { value(it) } ?: 0L))
        val left = 26f
        val top = 37f
        val graphWidth = width - left - PADDING
        val graphHeight = height - top - 19f
        canvas.text(Component.literal(DisplayAmounts.decimal(maximum)), PADDING, 24f, NexusTheme.Text.tertiary, (width - PADDING * 2).toInt())
        // Five horizontal lines split the height into quarters; the loop below draws four vertical
        // lines splitting the width into thirds.
        for (line in 0..4) canvas.rectangle(left, top + graphHeight * line / 4f, graphWidth, 1f, NexusTheme.Border.subtle)
        for (line in 0..3) canvas.rectangle(left + graphWidth * line / 3f, top, 1f, graphHeight, NexusTheme.Border.subtle)
        canvas.text(Component.literal("0"), PADDING + 4f, top + graphHeight - 4f, NexusTheme.Text.tertiary, 10)
        // A single-cell-wide chart gets the shorter label in a 25-pixel box.
        canvas.text(Component.literal(if (width <= CELL) "−60" else "−60 s"), left, height - 13f, NexusTheme.Text.tertiary, if (width <= CELL) 25 else 42)
        canvas.text(Component.translatable("gui.nexus_storage.monitor_screen.now"), width - 34f, height - 13f, NexusTheme.Text.tertiary, 28)
        // With no samples, the grid and labels are drawn but no line.
        val last = samples.lastOrNull()?.tick ?: return
        samples.zipWithNext().forEach { (a, b) ->
            if (!a.available || !b.available || b.tick - a.tick > 40L) return@forEach
            // x is placed by age relative to the newest sample over a 1200-tick span: age 600
            // lands mid-graph, and older points are clamped to the left edge.
            val x1 = left + graphWidth * (1f - ((last - a.tick) / 1200f)).coerceIn(0f, 1f)
            val x2 = left + graphWidth * (1f - ((last - b.tick) / 1200f)).coerceIn(0f, 1f)
            val y1 = top + graphHeight * (1f - value(a).toDouble() / maximum).toFloat()
            val y2 = top + graphHeight * (1f - value(b).toDouble() / maximum).toFloat()
            // Each segment is a quad 1.2 pixels thick, centred on the line between the two points.
            canvas.quad(floatArrayOf(x1, y1 - .6f, x2, y2 - .6f, x2, y2 + .6f, x1, y1 + .6f), accent)
        }
    }

    /**
     * Builds the translation key from the lower-cased widget name; it is public, unlike the other
     * helpers.
     */
    fun label(kind: MonitorWidget): MutableComponent =
        Component.translatable("gui.nexus_storage.monitor_editor.widget.${kind.name.lowercase()}")

    /**
     * Memory amounts are shown in byte units; everything else as a plain number.
     */
    private fun gaugeFormat(memory: Boolean, amount: Long): String =
        if (memory) DisplayAmounts.bytes(amount) else DisplayAmounts.decimal(amount)

    private const val PADDING = 8f
}

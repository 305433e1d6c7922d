/*
 * Paints the dashboard onto a MonitorCanvas at fixed positions on a SIZE-square grid: a header
 * with the translated status, three meters, a row of three label and value pairs, the energy
 * chart, and two columns of up to four jobs and diagnostics. The colours switch between the
 * primary accent and the warning colour depending on whether the status string equals the ONLINE
 * state's name. The chart reads only the samples held in the MetricHistory, which remember fills,
 * and draw itself never records anything.
 */
package dev.caltalin.presentation.monitoring

import dev.caltalin.application.format.DisplayAmounts
import dev.caltalin.application.monitoring.MetricHistory
import dev.caltalin.application.monitoring.MetricSample
import dev.caltalin.domain.network.NetworkState
import dev.caltalin.infrastructure.monitoring.MonitorFrame
import dev.caltalin.presentation.theme.NexusTheme
import net.minecraft.network.chat.Component

/**
 * The monitoring wall's fixed 384 × 384 dashboard: status, the memory, storage and energy meters,
 * power, servers and machines, the energy of the last minute, running jobs and the diagnostics.
 */
object MonitoringDashboard {
    /**
     * Every coordinate below is laid out for this side length, and the background and the header
     * rule are sized from it.
     */
    const val SIZE = 384

    /** Records the frame's energy once per game tick; a frame of no network online is a gap in the chart. */
    fun remember(history: MetricHistory, frame: MonitorFrame) =
        history.record(MetricSample(frame.tick, frame.energy, frame.consumption, frame.network != null && frame.status == NetworkState.ONLINE.name))

    fun draw(canvas: MonitorCanvas, frame: MonitorFrame, history: MetricHistory) {
        // The status is compared as a string with the enum's name, so any other state, including
        // an unknown one, uses the warning colour.
        val online = frame.status == NetworkState.ONLINE.name
        val accent = if (online) NexusTheme.Accent.primary else NexusTheme.Status.warning
        canvas.rectangle(0f, 0f, SIZE.toFloat(), SIZE.toFloat(), NexusTheme.Background.base)
        canvas.text(text("title"), 16f, 14f, NexusTheme.Text.primary, 240)
        // The translation key is built from the lower-cased status, so each state needs its own
        // key.
        canvas.text(Component.translatable("gui.nexus_storage.status.${frame.status.lowercase()}"), 272f, 14f, accent, 96)
        // This is a one-unit rule spanning the width, with a 16-unit margin on each side.
        canvas.rectangle(16f, 28f, SIZE - 32f, 1f, accent)

        // The meters sit at x 16, 136 and 256, each 112 wide with 8 between them.
        meter(canvas, 16f, text("memory"), DisplayAmounts.bytes(frame.memory), DisplayAmounts.bytes(frame.memoryCapacity), frame.memory, frame.memoryCapacity, accent)
        meter(canvas, 136f, text("storage"), DisplayAmounts.decimal(frame.stored), DisplayAmounts.decimal(frame.storageCapacity), frame.stored, frame.storageCapacity, accent)
        meter(canvas, 256f, text("energy"), DisplayAmounts.decimal(frame.energy), DisplayAmounts.decimal(frame.energyCapacity), frame.energy, frame.energyCapacity, accent)
        // These are three pairs in columns 120 apart, with labels at y 96 and values at y 108,
        // each given a width of 112.
        listOf(
            text("power") to "${DisplayAmounts.decimal(frame.consumption)} / ${DisplayAmounts.decimal(frame.supply)}",
            text("servers") to "${frame.poweredServers}/${frame.servers}",
            text("machines") to frame.machines.toString(),
        ).forEachIndexed { index, (label, value) ->
            canvas.text(label, 16f + index * 120f, 96f, NexusTheme.Text.tertiary, 112)
            canvas.text(Component.literal(value), 16f + index * 120f, 108f, NexusTheme.Text.primary, 112)
        }

        chart(canvas, history, frame, accent)

        canvas.text(text("jobs"), 16f, 258f, NexusTheme.Text.secondary, 120)
        canvas.text(Component.literal(frame.activeJobs.toString()), 136f, 258f, NexusTheme.Text.primary, 40)
        // Only the first four jobs are listed, 24 units apart from y 274, while activeJobs above
        // gives the total.
        frame.jobs.take(4).forEachIndexed { index, job ->
            val y = 274f + index * 24f
            canvas.item(job.item, 16f, y)
            canvas.text(Component.literal("${DisplayAmounts.decimal(job.amount)} ${job.item.hoverName.string}"), 36f, y, NexusTheme.Text.primary, 140)
            canvas.rectangle(36f, y + 12f, 140f, 2f, NexusTheme.Border.subtle)
            // Progress is treated as thousandths, so 500 fills 70 of the 140-wide bar.
            canvas.rectangle(36f, y + 12f, 140f * job.progress / 1000f, 2f, accent)
        }

        canvas.text(text("diagnostics"), 200f, 258f, NexusTheme.Text.secondary, 168)
        frame.diagnostics.take(4).forEachIndexed { index, reading ->
            val y = 274f + index * 24f
            // A reading with anything waiting turns its text and bar to the warning colour and
            // shows the waiting count in parentheses after the used amount.
            val waiting = reading.waiting > 0
            canvas.text(Component.translatable("gui.nexus_storage.diagnostic.short_${reading.kind.name.lowercase()}"), 200f, y, NexusTheme.Text.tertiary, 84)
            canvas.text(Component.literal(if (waiting) "${DisplayAmounts.decimal(reading.used)} (${reading.waiting})" else DisplayAmounts.decimal(reading.used)),
                288f, y, if (waiting) NexusTheme.Status.warning else NexusTheme.Text.primary, 80)
            bar(canvas, 200f, y + 12f, 168f, reading.used, reading.capacity, if (waiting) NexusTheme.Status.warning else accent)
        }
    }

    private fun meter(canvas: MonitorCanvas, x: Float, label: Component, value: String, capacity: String, used: Long, total: Long, accent: Int) {
        canvas.rectangle(x, 40f, 112f, 48f, NexusTheme.Background.surface)
        canvas.text(label, x + 6f, 46f, NexusTheme.Text.tertiary, 100)
        canvas.text(Component.literal(value), x + 6f, 58f, NexusTheme.Text.primary, 100)
        canvas.text(Component.literal("/ $capacity"), x + 6f, 70f, NexusTheme.Text.tertiary, 100)
        bar(canvas, x + 6f, 82f, 100f, used, total, accent)
    }

    /** Without a capacity the bar stays empty; a value beyond it fills the bar and no more. */
    private fun bar(canvas: MonitorCanvas, x: Float, y: Float, width: Float, value: Long, capacity: Long, color: Int) {
        canvas.rectangle(x, y, width, 2f, NexusTheme.Border.subtle)
        // For example, 30 of a capacity of 120 gives 0.25, a 25-wide fill of a 100-wide bar, and
        // 150 of 120 is clamped to the full bar.
        if (capacity > 0L) canvas.rectangle(x, y, width * (value.toDouble() / capacity).coerceIn(0.0, 1.0).toFloat(), 2f, color)
    }

    /** The stored energy of the last 1200 ticks against the capacity; gaps of more than 40 ticks break the line. */
    private fun chart(canvas: MonitorCanvas, history: MetricHistory, frame: MonitorFrame, accent: Int) {
        val left = 16f
        val top = 140f
        val width = SIZE - 32f
        val height = 100f
        canvas.text(text("history"), left, 126f, NexusTheme.Text.tertiary, 240)
        canvas.rectangle(left, top, width, height, NexusTheme.Background.surface)
        val samples = history.values()
        // The vertical scale is the largest of the capacity, the highest recorded sample and 1, so
        // a sample above the capacity stays inside the box and a zero capacity never divides by
        // zero.
        val maximum = maxOf(1L, frame.energyCapacity, samples.maxOfOrNull { it.energy } ?: 0L)
        // With no samples only the label and the empty box are drawn; x positions are measured
        // back from the newest sample's tick, not from the frame's.
        val last = samples.lastOrNull()?.tick ?: return
        samples.zipWithNext().forEach { (a, b) ->
            if (!a.available || !b.available || b.tick - a.tick > 40L) return@forEach
            // With a width of 352, a sample 600 ticks older than the last sits at 16 + 352 × 0.5 =
            // 192, and samples older than 1200 ticks clamp to the left edge.
            val x1 = left + width * (1f - (last - a.tick) / 1200f).coerceIn(0f, 1f)
            val x2 = left + width * (1f - (last - b.tick) / 1200f).coerceIn(0f, 1f)
            val y1 = top + height * (1f - a.energy.toFloat() / maximum)
            val y2 = top + height * (1f - b.energy.toFloat() / maximum)
            // Each segment is a quad 1.2 units tall, centred on the line between its two points.
            canvas.quad(floatArrayOf(x1, y1 - .6f, x2, y2 - .6f, x2, y2 + .6f, x1, y1 + .6f), accent)
        }
    }

    /**
     * Every dashboard label shares this translation key prefix.
     */
    private fun text(key: String) = Component.translatable("gui.nexus_storage.monitor_screen.$key")
}

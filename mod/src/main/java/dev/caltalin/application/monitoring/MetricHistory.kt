package dev.caltalin.application.monitoring

/** A network's energy and consumption at one game tick. */
data class MetricSample(val tick: Long, val energy: Long, val consumption: Long, val available: Boolean)

/** The latest samples of a network, oldest first; one sample a tick, at most capacity kept. */
class MetricHistory(private val capacity: Int = 600) {
    private val samples = ArrayDeque<MetricSample>()

    fun record(sample: MetricSample) {
        val last = samples.lastOrNull()
        // A second sample for a tick already recorded is dropped, so the first one for each tick
        // stays.
        if (last != null && sample.tick <= last.tick) {
            // A tick going back means the world or the network changed: start over.
            if (sample.tick == last.tick) return
            samples.clear()
        }
        samples.addLast(sample)
        // Only the newest capacity samples remain; the oldest go first.
        while (samples.size > capacity) samples.removeFirst()
    }

    /**
     * A copy, so callers never see later records.
     */
    fun values(): List<MetricSample> = samples.toList()
}

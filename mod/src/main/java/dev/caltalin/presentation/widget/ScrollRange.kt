package dev.caltalin.presentation.widget

import kotlin.math.roundToInt

/**
 * A list of [total] rows of which [visible] show at once; offsets run from 0 to [maximum], the
 * first row of the last full page.
 */
data class ScrollRange(val total: Int, val visible: Int) {
    /**
     * For example, 10 rows with 4 visible give 6; when all rows fit it is 0.
     */
    val maximum: Int get() = (total - visible).coerceAtLeast(0)

    fun clamp(offset: Int): Int = offset.coerceIn(0, maximum)

    /**
     * The thumb covers the visible share of the track, never less than [minimum] and never more
     * than the track; with nothing to scroll it fills the track.
     */
    fun thumbSize(track: Int, minimum: Int): Int =
        if (total <= visible) track else maxOf(minimum, (track.toLong() * visible / total).toInt()).coerceAtMost(track)

    /** Top of the thumb within [travel], the track minus the thumb: 0 at offset 0, [travel] at [maximum]. */
    fun thumbStart(offset: Int, travel: Int): Int =
        if (maximum == 0) 0 else (travel.toLong() * clamp(offset) / maximum).toInt()

    /** Inverse of [thumbStart]: the offset whose thumb top is nearest [position]. */
    fun offsetAt(position: Double, travel: Int): Int =
        if (travel <= 0) 0 else clamp((position / travel * maximum).roundToInt())
}

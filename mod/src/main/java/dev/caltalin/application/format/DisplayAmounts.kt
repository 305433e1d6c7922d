package dev.caltalin.application.format

import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.abs

/**
 * Compact amounts for narrow labels: below one unit step the number is shown whole; above, it is
 * divided down to its unit with one decimal below 100 (cut, not rounded, so 999 999 reads 999k
 * and never 1000k), e.g. 1 299 → 1.2k, 12 000 000 → 12M, 250 000 → 250k.
 */
object DisplayAmounts {
    private val decimalUnits = listOf("k", "M", "G", "T", "P", "E")
    private val byteUnits = listOf(" KiB", " MiB", " GiB", " TiB", " PiB", " EiB")

    /** Steps of 1000: k, M, G, T, P, E. */
    fun decimal(value: Long): String = compact(value, 1000, decimalUnits, "")

    /** Steps of 1024 from bytes: B, KiB, MiB, GiB, TiB, PiB, EiB. */
    fun bytes(value: Long): String = compact(value, 1024, byteUnits, " B")

    private fun compact(value: Long, step: Int, units: List<String>, plain: String): String {
        // Anything strictly inside one step is shown as is, with plain appended, e.g. 999 → "999"
        // and 1023 bytes → "1023 B".
        if (value > -step && value < step) return "$value$plain"
        var unit = 0
        var divisor = step.toLong()
        // Stopping at the last unit keeps divisor at most 1024^6 = 2^60, so it never overflows a
        // Long; Long.MAX_VALUE reads 9.2E or 7.9 EiB.
        while (unit < units.lastIndex && abs(value / divisor) >= step) {
            divisor *= step
            unit++
        }
        val decimals = if (abs(value / divisor) >= 100) 0 else 1
        val scaled = BigDecimal.valueOf(value).divide(BigDecimal.valueOf(divisor), decimals, RoundingMode.DOWN)
        // stripTrailingZeros turns 250 into 2.5E+2, so toPlainString is needed to print "250".
        return scaled.stripTrailingZeros().toPlainString() + units[unit]
    }
}

/*
 * Checks the short amount labels: under 1000 a value stays whole, a scaled value keeps one cut
 * decimal below 100 (1299 gives 1.2k) and drops a zero one (12M), and bytes step by 1024.
 */
package dev.caltalin.application.format

import kotlin.test.Test
import kotlin.test.assertEquals

class DisplayAmountsTest {
    @Test
    fun `amounts stay whole below a step, keep one cut decimal below 100 and none above`() {
        assertEquals(listOf("999", "1k", "1.2k", "999k", "250k", "12M", "-1.5k", "9.2E"),
            listOf(999L, 1_000L, 1_299L, 999_999L, 250_000L, 12_000_000L, -1_500L, Long.MAX_VALUE).map(DisplayAmounts::decimal))
        assertEquals(listOf("1023 B", "1.5 KiB", "64 MiB"), listOf(1_023L, 1_536L, 64L shl 20).map(DisplayAmounts::bytes))
    }
}

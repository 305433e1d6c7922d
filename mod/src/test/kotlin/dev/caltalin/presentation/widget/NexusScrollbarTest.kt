/*
 * Checks that a click, an overshooting drag and a release report offsets 8 and 15 to the listener,
 * and nothing else.
 */
package dev.caltalin.presentation.widget

import kotlin.test.Test
import kotlin.test.assertEquals

class NexusScrollbarTest {
    @Test
    fun `a track click centres the thumb on the cursor and a drag past the end stops at the last page`() {
        val reported = mutableListOf<Int>()
        val scrollbar = NexusScrollbar(0, 0, 100) { reported += it }
        // 20 rows, 5 visible: offsets 0..15, a 25 px thumb travelling 75 px.
        scrollbar.range = ScrollRange(20, 5)

        // The thumb's top lands at 37.5 of 75 px travel, which is half of 15, and the test expects
        // 8.
        scrollbar.mouseClicked(3.0, 50.0, 0)
        assertEquals(8, scrollbar.offset)
        scrollbar.mouseDragged(3.0, 200.0, 0, 0.0, 150.0)
        assertEquals(15, scrollbar.offset)
        scrollbar.mouseReleased(3.0, 200.0, 0)

        assertEquals(listOf(8, 15), reported)
    }
}

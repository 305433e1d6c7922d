/*
 * Orders entries largest producible value first, since b is passed before a.
 */
package dev.caltalin.infrastructure.menu

internal class TerminalProducibleDescendingComparator : Comparator<TerminalEntry> {
    override fun compare(a: TerminalEntry, b: TerminalEntry): Int = compareValues(b.producible, a.producible)
}

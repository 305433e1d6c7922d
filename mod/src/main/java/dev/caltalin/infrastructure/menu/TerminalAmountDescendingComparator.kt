/*
 * Orders terminal entries largest amount first by passing b before a.
 */
package dev.caltalin.infrastructure.menu

internal class TerminalAmountDescendingComparator : Comparator<TerminalEntry> {
    override fun compare(a: TerminalEntry, b: TerminalEntry): Int = compareValues(b.amount, a.amount)
}

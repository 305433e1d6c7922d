/*
 * Orders terminal entries ascending by the value of each key's type.
 */
package dev.caltalin.infrastructure.menu

internal class TerminalTypeComparator : Comparator<TerminalEntry> {
    override fun compare(a: TerminalEntry, b: TerminalEntry): Int = compareValues(a.key.type.value, b.key.type.value)
}

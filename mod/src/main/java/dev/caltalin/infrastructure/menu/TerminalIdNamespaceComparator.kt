/*
 * Orders entries by the key id text before the first ':', so "a:b" sorts as "a"; ids lacking ':'
 * compare whole.
 */
package dev.caltalin.infrastructure.menu

import kotlin.text.substringBefore

internal class TerminalIdNamespaceComparator : Comparator<TerminalEntry> {
    override fun compare(a: TerminalEntry, b: TerminalEntry): Int = compareValues(
        a.key.id.substringBefore(':'),
        b.key.id.substringBefore(':'),
    )
}

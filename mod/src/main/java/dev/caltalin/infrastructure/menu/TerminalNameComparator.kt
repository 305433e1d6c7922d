/*
 * Orders entries alphabetically by lower-cased display name, filling the shared names map on first
 * lookup so later comparisons skip resolving names.
 */
package dev.caltalin.infrastructure.menu

import java.util.Locale

internal class TerminalNameComparator(
    // Lower-cased display names, cached per resource key.
    private val names: MutableMap<Any, String>,
    private val session: TerminalSession,
) : Comparator<TerminalEntry> {
    /**
     * Locale.ROOT keeps lower-casing independent of the default locale.
     */
    override fun compare(a: TerminalEntry, b: TerminalEntry): Int = compareValues(
        names.getOrPut(a.key) { session.resources.name(a.key).string.lowercase(Locale.ROOT) },
        names.getOrPut(b.key) { session.resources.name(b.key).string.lowercase(Locale.ROOT) },
    )
}

/*
 * Bundles every input that shapes a terminal listing into one value; as a data class its generated
 * equals and hashCode cover all ten properties, so two keys match only when each input, including
 * the job list, is equal.
 */
package dev.caltalin.infrastructure.menu

import dev.caltalin.infrastructure.network.StorageAccessStamp
import dev.caltalin.infrastructure.network.TerminalJobFilter
import dev.caltalin.infrastructure.network.TerminalMode
import dev.caltalin.infrastructure.network.TerminalResourceFilter
import dev.caltalin.infrastructure.network.TerminalSort
import java.util.UUID

internal data class TerminalListingKey(
    val storage: StorageAccessStamp,
    val productionNetwork: UUID?,
    val machineRevision: Long,
    val mode: TerminalMode,
    val filter: TerminalResourceFilter,
    val query: String,
    val sort: TerminalSort,
    val jobFilter: TerminalJobFilter,
    val jobs: List<TerminalEntry>,
    val availabilityRevision: Long = 0,
)

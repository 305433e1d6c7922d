package dev.caltalin.infrastructure.monitoring

import dev.caltalin.domain.monitoring.NetworkDiagnostic
import dev.caltalin.infrastructure.crafting.WorldProductionBinding

/** Placeholder until issue 9: no diagnostics are sampled. */
object NetworkDiagnostics {
    fun sample(binding: WorldProductionBinding?): List<NetworkDiagnostic> = emptyList()
}

package dev.caltalin.domain.monitoring

/** Placeholder until issue 9 writes the network diagnostics. */
data class NetworkDiagnostic(val key: String)

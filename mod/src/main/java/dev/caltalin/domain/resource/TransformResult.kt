package dev.caltalin.domain.resource

/** The outcome of a prepared storage transfer: committed, or what it waits for. */
enum class TransformResult { COMMITTED, WAITING_TRANSFER, WAITING_RESOURCE, WAITING_OUTPUT_SPACE }

/** When a transfer port moves resources, as its redstone input allows. */
enum class PortRedstoneMode { IGNORE, HIGH, LOW, NEVER }

/** Which way a transfer port moves resources: out of the network or into it. */
enum class TransferPortKind { EXPORT, IMPORT }

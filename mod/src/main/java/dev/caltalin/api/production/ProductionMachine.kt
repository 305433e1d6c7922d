package dev.caltalin.api.production

import java.util.UUID

/** How a machine runs its operations: inside the network, or in a block in the world. */
enum class ProductionExecution { VIRTUAL, PHYSICAL }

/** The player's choice of how the planner orders the producers of a resource. */
enum class ProductionStrategy { RESOURCE_SAVING, BALANCED, FAST }

/** A machine the network can run operations on, parallelism operations at a time. */
data class ProductionMachine(
    val id: UUID,
    val type: String,
    val capabilities: Set<ProductionCapabilityId>,
    val parallelism: Int,
    val execution: ProductionExecution = ProductionExecution.VIRTUAL,
)

package dev.caltalin.infrastructure.menu

import dev.caltalin.api.resource.ResourceKey
import java.util.UUID
import net.minecraft.network.chat.Component

/**
 * One entry of a terminal listing: a resource, its amount and whether the network can produce it.
 * Job entries also carry the job, its state, its progress and its label.
 */
data class TerminalEntry(
    val key: ResourceKey,
    val amount: Long,
    val producible: Boolean,
    val state: String = "",
    val job: UUID? = null,
    val completed: Int = 0,
    val total: Int = 0,
    val jobLabel: Component = Component.empty(),
)

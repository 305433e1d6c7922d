package dev.caltalin.infrastructure.network

import java.util.UUID
import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack

/**
 * One row of a terminal's panel list (machines, network): its place in the visible window, its
 * title and summary, an item to show, what it stands for, and a machine's active and parallel lanes.
 */
data class TerminalPanelRow(
    val index: Int,
    val title: Component,
    val summary: Component,
    val item: ItemStack = ItemStack.EMPTY,
    val identity: UUID? = null,
    val active: Int = 0,
    val parallelism: Int = 0,
) {
    /** A row with nothing to show clears its place on the client. */
    val empty: Boolean get() = identity == null && item.isEmpty && title.string.isEmpty() && summary.string.isEmpty()
}

package dev.caltalin.infrastructure.menu

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.application.storage.AggregatedStorage
import dev.caltalin.application.storage.PreparedStorageTransfer
import net.minecraft.world.item.ItemStack

/** Placeholder until the extension API (issue 12) brings resource containers: no held item holds another resource type. */
class TerminalResourceTransfer {
    fun deposit(container: ItemStack, prepare: (ResourceStack) -> PreparedStorageTransfer?): ContainerTransferResult =
        ContainerTransferResult(container, "resource_container")
    fun accepted(container: ItemStack, key: ResourceKey, available: Long): Long = 0L
    fun withdraw(container: ItemStack, key: ResourceKey, storage: AggregatedStorage): ContainerTransferResult =
        ContainerTransferResult(container, "resource_container")
}

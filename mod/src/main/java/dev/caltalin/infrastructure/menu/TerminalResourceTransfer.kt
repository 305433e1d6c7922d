package dev.caltalin.infrastructure.menu

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.addExact
import dev.caltalin.application.storage.AggregatedStorage
import dev.caltalin.application.storage.PreparedStorageTransfer
import dev.caltalin.infrastructure.external.PlatformStorageAdapters
import net.minecraft.world.item.ItemStack

/**
 * Deposit and withdrawal of a held container of another resource type (a chemical tank item)
 * through its platform adapter, with container-clone conservation as for fluids.
 */
class TerminalResourceTransfer {
    /** Empties the container's resource into what prepare makes room for. */
    fun deposit(container: ItemStack, prepare: (ResourceStack) -> PreparedStorageTransfer?): ContainerTransferResult {
        // A stacked container comes back unchanged, since one transfer cannot be split across
        // copies.
        if (container.count != 1) return ContainerTransferResult(container, "single_container")
        // The container works on a copy, which becomes the result only after every check passes.
        val result = container.copy()
        val resource = PlatformStorageAdapters.container(result) ?: return ContainerTransferResult(container, "resource_container")
        val before = resource.contents()
        // Only the first key held is deposited, so a container with several resources needs one
        // call per key.
        val key = before.keys.firstOrNull() ?: return ContainerTransferResult(container, "resource_container")
        val offered = resource.extract(key, before.getValue(key), true)
        if (offered <= 0L) return ContainerTransferResult(container, "resource_container")
        // Null or zero from prepare both mean storage cannot take any of it.
        var prepared = prepare(ResourceStack(key, offered)) ?: return ContainerTransferResult(container, "storage_full")
        if (prepared.amount == 0L) return ContainerTransferResult(container, "storage_full")
        // Prepare may grant less than offered but never more.
        if (prepared.amount !in 1..offered) return ContainerTransferResult(container, "resource_contract")
        // Re-simulated at the prepared amount: a container may give less than it offered.
        val expected = resource.extract(key, prepared.amount, true)
        if (expected <= 0L) return ContainerTransferResult(container, "storage_full")
        if (expected > prepared.amount) return ContainerTransferResult(container, "resource_contract")
        // For example, offered 1000 and prepared 800, but the container simulates 750: prepare
        // runs again for 750 and must grant exactly that.
        if (expected != prepared.amount) {
            prepared = prepare(ResourceStack(key, expected)) ?: return ContainerTransferResult(container, "storage_full")
            if (prepared.amount != expected) return ContainerTransferResult(container, "resource_contract")
        }
        // The container gives before the commit; on any mismatch after this the original stack
        // comes back and the preparation stays uncommitted.
        val actual = resource.extract(key, expected, false)
        if (actual != expected || !conserves(before, result, key, -actual)) return ContainerTransferResult(container, "resource_contract")
        // Storage commits only after the container's change has been checked.
        prepared.commit()
        return ContainerTransferResult(result, amount = actual)
    }

    /** What the container would take of key, at most available; a reported value outside 0..available counts as 0. */
    fun accepted(container: ItemStack, key: ResourceKey, available: Long): Long {
        if (container.count != 1 || available <= 0L) return 0L
        // The adapter works on a copy, so simulating never alters the held stack; a container of
        // another type takes 0.
        val resource = PlatformStorageAdapters.container(container.copy())?.takeIf { it.resourceType == key.type } ?: return 0L
        return resource.insert(key, available, true).takeIf { it in 0..available } ?: 0L
    }

    fun withdraw(container: ItemStack, key: ResourceKey, storage: AggregatedStorage): ContainerTransferResult {
        if (container.count != 1) return ContainerTransferResult(container, "single_container")
        // A key missing from storage fails here; one present at 0 fails the range check below.
        val available = storage.available()[key] ?: return ContainerTransferResult(container, "resource_unavailable")
        val result = container.copy()
        val resource = PlatformStorageAdapters.container(result)?.takeIf { it.resourceType == key.type }
            ?: return ContainerTransferResult(container, "resource_container")
        val before = resource.contents()
        val simulated = resource.insert(key, available, true)
        // Zero, negative or more than available all count as unavailable.
        if (simulated !in 1..available) return ContainerTransferResult(container, "resource_unavailable")
        // Storage may grant less than asked; the container must take exactly the granted amount, or the terminal waits.
        val prepared = storage.prepareExtraction(ResourceStack(key, simulated))
        if (prepared.amount == 0L || resource.insert(key, prepared.amount, true) != prepared.amount) {
            return ContainerTransferResult(container, "transfer_wait")
        }
        val actual = resource.insert(key, prepared.amount, false)
        // The copy must show exactly the inserted amount and nothing else changed before storage
        // commits.
        if (actual != prepared.amount || !conserves(before, result, key, actual)) return ContainerTransferResult(container, "resource_contract")
        prepared.commit()
        return ContainerTransferResult(result)
    }

    /** True only when the container, read again, holds before plus delta of key and nothing else changed. */
    private fun conserves(before: Map<ResourceKey, Long>, container: ItemStack, key: ResourceKey, delta: Long): Boolean {
        val expected = before.toMutableMap()
        // An overflowing sum counts as not conserved rather than throwing.
        try {
            expected.addExact(key, delta)
        } catch (_: ArithmeticException) {
            return false
        }
        // A container the adapter no longer recognises is compared as empty.
        return expected == (PlatformStorageAdapters.container(container)?.contents() ?: emptyMap<ResourceKey, Long>())
    }
}

/*
 * Moves fluid between a single fluid-container item and aggregated storage through the item's
 * NeoForge fluid handler. Deposit drains the container into storage, withdraw fills it from
 * storage, and accepted only simulates a fill. Both transfers act on a copy of the item: they
 * simulate, prepare the storage side, execute on the copy, and then check that the copy's tank
 * contents changed by exactly the moved amount. The storage transfer is committed only after every
 * check passes. Any failure returns the untouched original container with a reason code.
 */
package dev.caltalin.infrastructure.menu

import dev.caltalin.api.platform.FluidResourceCodec
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.addExact
import dev.caltalin.application.storage.AggregatedStorage
import dev.caltalin.application.storage.PreparedStorageTransfer
import net.minecraft.core.HolderLookup
import net.minecraft.world.item.ItemStack
import net.neoforged.neoforge.capabilities.Capabilities
import net.neoforged.neoforge.fluids.FluidStack
import net.neoforged.neoforge.fluids.capability.IFluidHandler
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction

/** NeoForge Forge-bucket deposit and fill withdrawal with container-clone conservation. */
class TerminalFluidTransfer(registries: HolderLookup.Provider) {
    /**
     * Turns FluidStacks into ResourceKeys and back, and decides which keys may be moved at all.
     */
    private val codec = FluidResourceCodec(registries)

    fun deposit(container: ItemStack, storage: AggregatedStorage): ContainerTransferResult =
        deposit(container, storage::prepareInsertion)

    /**
     * Negotiates the amount in two rounds. Example: the container offers 1000 and storage prepares
     * 700. If a simulated drain of 700 would yield only 500, storage is prepared again for 500 and
     * must accept exactly 500.
     */
    fun deposit(
        container: ItemStack,
        prepare: (ResourceStack) -> PreparedStorageTransfer?,
    ): ContainerTransferResult {
        if (container.count != 1) return ContainerTransferResult(container, "single_container")
        // The handler wraps a copy, so draining never alters the caller's stack. The changed item
        // is read back from the handler afterwards.
        val handler = container.copy()
            .getCapability(Capabilities.FluidHandler.ITEM) ?: return ContainerTransferResult(container, "fluid_container")
        // Snapshot of the tank contents, used later to verify conservation.
        val before = contents(handler) ?: return ContainerTransferResult(container, "fluid_contract")
        // A simulated drain of everything shows which fluid the container gives and the most it
        // would give.
        val offered = handler.drain(Int.MAX_VALUE, FluidAction.SIMULATE)
        if (offered.isEmpty) return ContainerTransferResult(container, "fluid_container")
        val key = codec.key(offered)
        if (!codec.transferable(key)) return ContainerTransferResult(container, "oversized_item")
        var prepared = prepare(ResourceStack(key, offered.amount.toLong()))
            ?: return ContainerTransferResult(container, "storage_full")
        if (prepared.amount == 0L) return ContainerTransferResult(container, "storage_full")
        // Storage may not claim to take more than was offered, nor a negative amount.
        if (prepared.amount !in 1..offered.amount.toLong()) {
            return ContainerTransferResult(container, "fluid_contract")
        }
        // Asking for the prepared amount can return less, so this amount, not the prepared one, is
        // what gets drained.
        val expected = handler.drain(
            codec.stack(key, prepared.amount.toInt()),
            FluidAction.SIMULATE,
        )
        if (expected.isEmpty) return ContainerTransferResult(container, "storage_full")
        // The fluid must stay the same key and the amount may not exceed what storage prepared.
        if (
            codec.key(expected) != key ||
            expected.amount !in 1..prepared.amount
        ) {
            return ContainerTransferResult(container, "fluid_contract")
        }
        if (expected.amount.toLong() != prepared.amount) {
            prepared = prepare(ResourceStack(key, expected.amount.toLong()))
                ?: return ContainerTransferResult(container, "storage_full")
            if (prepared.amount != expected.amount.toLong()) {
                return ContainerTransferResult(container, "fluid_contract")
            }
        }
        // Drains the copy for real. The result must equal the simulation in both fluid and amount.
        val actual = handler.drain(expected.copy(), FluidAction.EXECUTE)
        if (!FluidStack.matches(expected, actual)) {
            return ContainerTransferResult(container, "fluid_contract")
        }
        val result = handler.container.copy()
        // The delta is negative because the container lost the drained amount.
        if (!conserves(before, result, key, -actual.amount.toLong())) {
            return ContainerTransferResult(container, "fluid_contract")
        }
        prepared.commit()
        return ContainerTransferResult(result, amount = actual.amount.toLong())
    }

    /**
     * Returns 0 for stacks, for nothing available, for items without a handler, or when the
     * handler reports a value outside 0..offered. Example: 5,000,000,000 available is offered as
     * 2,147,483,647.
     */
    fun accepted(container: ItemStack, key: ResourceKey, available: Long): Long {
        if (container.count != 1 || available <= 0L) return 0L
        val handler = container.copy()
            .getCapability(Capabilities.FluidHandler.ITEM) ?: return 0L
        val offered = minOf(available, Int.MAX_VALUE.toLong()).toInt()
        return handler.fill(codec.stack(key, offered), FluidAction.SIMULATE)
            .takeIf { it in 0..offered }?.toLong() ?: 0L
    }

    fun withdraw(container: ItemStack, key: ResourceKey, storage: AggregatedStorage): ContainerTransferResult {
        if (container.count != 1) return ContainerTransferResult(container, "single_container")
        // A key missing from the available map means the fluid is unavailable.
        val available = storage.available()[key] ?: return ContainerTransferResult(container, "fluid_unavailable")
        val handler = container.copy()
            .getCapability(Capabilities.FluidHandler.ITEM) ?: return ContainerTransferResult(container, "fluid_container")
        val before = contents(handler) ?: return ContainerTransferResult(container, "fluid_contract")
        val simulated = handler.fill(
            codec.stack(key, minOf(available, Int.MAX_VALUE.toLong()).toInt()),
            FluidAction.SIMULATE,
        )
        // The fill may not be zero and may not exceed what storage reported.
        if (simulated <= 0 || simulated > available) {
            return ContainerTransferResult(container, "fluid_unavailable")
        }
        // Storage may prepare less than requested. Zero means the caller should try again later.
        val prepared = storage.prepareExtraction(ResourceStack(key, simulated.toLong()))
        if (prepared.amount == 0L) return ContainerTransferResult(container, "transfer_wait")
        // The container must take the reduced amount exactly. Otherwise the transfer waits rather
        // than moving a partial amount.
        val matched = handler.fill(codec.stack(key, prepared.amount.toInt()), FluidAction.SIMULATE)
        if (matched.toLong() != prepared.amount) return ContainerTransferResult(container, "transfer_wait")
        val actual = handler.fill(codec.stack(key, matched), FluidAction.EXECUTE)
        if (actual != matched) return ContainerTransferResult(container, "fluid_contract")
        val result = handler.container.copy()
        // The delta is positive because the container gained the filled amount.
        if (!conserves(before, result, key, actual.toLong())) {
            return ContainerTransferResult(container, "fluid_contract")
        }
        prepared.commit()
        return ContainerTransferResult(result)
    }

    /**
     * Copies before, applies delta to key and compares the result with the item's current
     * contents. Either exception from addExact counts as a failure. An item without a fluid
     * handler counts as holding nothing.
     */
    private fun conserves(
        before: Map<ResourceKey, Long>,
        container: ItemStack,
        key: ResourceKey,
        delta: Long,
    ): Boolean {
        val expected = before.toMutableMap()
        try {
            expected.addExact(key, delta)
        } catch (_: IllegalArgumentException) {
            return false
        } catch (_: ArithmeticException) {
            return false
        }
        val handler = container.getCapability(Capabilities.FluidHandler.ITEM)
        val after = if (handler == null) emptyMap() else contents(handler) ?: return false
        return expected == after
    }

    /**
     * Sums the amounts per key across all tanks and skips empty tanks. Returns null for a tank
     * count outside 0..1024, a negative amount, a non-transferable fluid or a sum that overflows.
     */
    private fun contents(handler: IFluidHandler): Map<ResourceKey, Long>? {
        if (handler.tanks !in 0..1024) return null
        val values = LinkedHashMap<ResourceKey, Long>()
        for (tank in 0 until handler.tanks) {
            val fluid = handler.getFluidInTank(tank)
            if (fluid.amount < 0) return null
            if (fluid.isEmpty) continue
            val key = codec.key(fluid)
            if (!codec.transferable(key)) return null
            try {
                values.addExact(key, fluid.amount.toLong())
            } catch (_: ArithmeticException) {
                return null
            }
        }
        return values
    }

}

/*
 * Exposes a storage block's fluids through the platform fluid handler. Each call builds a fresh
 * aggregated view over the owner's storage records. Fill and drain go through prepared insertions
 * and extractions, which commit only when the action executes. Long amounts are clamped to the Int
 * range the handler uses.
 */
package dev.caltalin.infrastructure.fluid

import dev.caltalin.api.platform.FluidResourceCodec
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.application.storage.AggregatedStorage
import dev.caltalin.infrastructure.block.StorageOwner
import dev.caltalin.infrastructure.registry.NexusBlockEntities
import net.neoforged.neoforge.capabilities.Capabilities
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent
import net.neoforged.neoforge.fluids.FluidStack
import net.neoforged.neoforge.fluids.capability.IFluidHandler
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction

/**
 * The fluids a storage block holds, as a fluid handler: one tank per stored fluid plus an empty
 * one, all sharing the block's fluid capacity.
 */
class StorageFluidCapability(private val owner: StorageOwner) : IFluidHandler {
    private fun storage() = AggregatedStorage(owner.storageRecords())

    private fun codec() = FluidResourceCodec(owner.resourceLevel!!.registryAccess())

    private fun fluids() = storage().stored().filterKeys { it.type == ResourceTypeId.FLUID }.entries.toList()

    /**
     * The extra tank is the empty one; with two fluids stored there are three tanks, and index 2
     * returns FluidStack.EMPTY.
     */
    override fun getTanks(): Int = fluids().size + 1

    override fun getFluidInTank(tank: Int): FluidStack =
        fluids().getOrNull(tank)?.let { codec().stack(it.key, clamp(it.value)) } ?: FluidStack.EMPTY

    /**
     * Every tank index reports the same total fluid capacity, not a per-tank share.
     */
    override fun getTankCapacity(tank: Int): Int = clamp(storage().capacity(ResourceTypeId.FLUID))

    override fun isFluidValid(tank: Int, stack: FluidStack): Boolean = true

    override fun fill(resource: FluidStack, action: FluidAction): Int {
        if (resource.isEmpty || owner.resourceLevel == null) return 0
        // Null when no record takes this fluid; otherwise the prepared amount may be less than
        // requested.
        val prepared = storage().prepareInsertion(ResourceStack(codec().key(resource), resource.amount.toLong())) ?: return 0
        // A simulated fill returns the same amount without committing.
        if (action.execute()) prepared.commit()
        return prepared.amount.toInt()
    }

    override fun drain(resource: FluidStack, action: FluidAction): FluidStack {
        if (resource.isEmpty || owner.resourceLevel == null) return FluidStack.EMPTY
        val key = codec().key(resource)
        val prepared = storage().prepareExtraction(ResourceStack(key, resource.amount.toLong()))
        if (action.execute()) prepared.commit()
        return if (prepared.amount == 0L) FluidStack.EMPTY else codec().stack(key, prepared.amount.toInt())
    }

    /**
     * Drains from the first listed fluid only; with water listed first, maxDrain 1000 yields up to
     * 1000 water.
     */
    override fun drain(maxDrain: Int, action: FluidAction): FluidStack =
        fluids().firstOrNull()?.let { drain(codec().stack(it.key, maxDrain), action) } ?: FluidStack.EMPTY

    /**
     * For example, 3,000,000,000 becomes 2,147,483,647.
     */
    private fun clamp(amount: Long): Int = minOf(amount, Int.MAX_VALUE.toLong()).toInt()

    companion object {
        fun register(event: RegisterCapabilitiesEvent) {
            // The context argument is ignored, so every side gets the same handler.
            event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, NexusBlockEntities.storageCore.get()) { entity, _ -> entity.fluids }
            event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, NexusBlockEntities.server.get()) { entity, _ -> entity.fluids }
        }
    }
}

package dev.caltalin.infrastructure.fluid

import dev.caltalin.infrastructure.block.StorageOwner
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent

/** Placeholder so the storage core and server entities compile; issue 5 writes the fluid handler over the storage. */
class StorageFluidCapability(private val owner: StorageOwner) {
    companion object {
        fun register(event: RegisterCapabilitiesEvent) {}
    }
}

package dev.caltalin.infrastructure.crafting

import net.minecraft.server.MinecraftServer
import net.neoforged.neoforge.event.OnDatapackSyncEvent

/** Placeholder so NexusServerAccess compiles; issue 6 brings in the catalog with its translators. */
class WorldRecipeCatalog {
    fun refresh(server: MinecraftServer) {}

    companion object {
        fun reload(event: OnDatapackSyncEvent) {}
    }
}

package dev.caltalin.infrastructure.hardware

import dev.caltalin.infrastructure.block.ServerBlockEntity

/** Placeholder: the loaded servers of a level, as ServerBlockEntity attaches and detaches them; issue 5 writes the registry it needs. */
internal class LoadedServers {
    private val entities = linkedSetOf<ServerBlockEntity>()

    fun attach(entity: ServerBlockEntity) {
        entities += entity
    }

    fun detach(entity: ServerBlockEntity) {
        entities -= entity
    }
}

package dev.caltalin.infrastructure.hardware

import dev.caltalin.infrastructure.block.ServerBlockEntity

/** The loaded servers of a level, as ServerBlockEntity attaches and detaches them. */
internal class LoadedServers {
    /**
     * A linked set keeps attach order and ignores a second attach of the same entity.
     */
    private val entities = linkedSetOf<ServerBlockEntity>()

    fun attach(entity: ServerBlockEntity) {
        entities += entity
    }

    fun detach(entity: ServerBlockEntity) {
        entities -= entity
    }
}

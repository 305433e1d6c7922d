package dev.caltalin.infrastructure.persistence

import com.mojang.logging.LogUtils
import net.neoforged.neoforge.event.server.ServerStartingEvent

/**
 * Reads the network records as the server starts, before any block asks for them, so a saved file
 * that cannot be read is reported once and left untouched.
 */
object WorldRegistryAudit {
    private val logger = LogUtils.getLogger()

    fun starting(event: ServerStartingEvent) {
        // Calling get here loads the records at startup. A failure is only logged and the server
        // keeps starting.
        if (!CoreStorageData.get(event.server).available()) {
            logger.error("Nexus Storage records could not be read; networks stay unavailable and the file is not overwritten")
        }
    }
}

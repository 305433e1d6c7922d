package dev.caltalin.presentation.terminal

import dev.caltalin.infrastructure.network.ServerStatus
import dev.caltalin.infrastructure.network.StorageStatus
import dev.caltalin.infrastructure.network.TerminalMode

/** How a terminal tells that its network's storage cannot be reached, and where it says so. */
object TerminalAccessPresentation {
    /** Modes whose content is the network's storage or production, which an offline network cannot show. */
    private val storageModes = setOf(TerminalMode.STORAGE, TerminalMode.CRAFTING, TerminalMode.JOBS, TerminalMode.MACHINES, TerminalMode.TECHNOLOGY)

    /**
     * An online network never replaces content. Modes outside storageModes keep their content even
     * when offline.
     */
    fun replacesContent(mode: TerminalMode, status: StorageStatus): Boolean = status != StorageStatus.ONLINE && mode in storageModes

    /**
     * The key, under gui.nexus_storage, of what is wrong: a device's server that is not ready says
     * why, otherwise an offline network says it needs one controller and reachable storage.
     */
    fun diagnostic(status: StorageStatus, server: ServerStatus?): String = when {
        status == StorageStatus.ONLINE -> "status.online"
        // The key is built from the enum constant name in lowercase, so every non-READY
        // ServerStatus needs a matching translation. A null server falls through to the offline
        // message.
        server != null && server != ServerStatus.READY -> "access.server_${server.name.lowercase()}"
        else -> "access.offline"
    }
}

package dev.caltalin.infrastructure.network

import dev.caltalin.infrastructure.menu.MonitorEditorMenu
import dev.caltalin.infrastructure.menu.NetworkControllerMenu
import dev.caltalin.infrastructure.menu.NexusTerminalMenu
import dev.caltalin.presentation.client.NetworkNotifications
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent

object NexusPayloadHandlers {
    fun register(event: RegisterPayloadHandlersEvent) {
        // The registrar version string is part of the channel handshake; changing it makes clients
        // and servers with different values refuse each other's payloads.
        val registrar = event.registrar("24")
        // Server handlers act only when the sender's open menu has the expected type; a payload
        // arriving after the menu closed or changed is dropped silently.
        registrar.playToServer(MonitorLayoutPayload.TYPE, MonitorLayoutPayload.CODEC) { payload, context ->
            (context.player().containerMenu as? MonitorEditorMenu)?.configure(context.player(), payload)
        }
        registrar.playToServer(ControllerNamePayload.TYPE, ControllerNamePayload.CODEC) { payload, context ->
            (context.player().containerMenu as? NetworkControllerMenu)?.rename(context.player(), payload)
        }
        // Notices are shown whatever menu is open, so they must not depend on terminal state.
        registrar.playToClient(NetworkNoticePayload.TYPE, NetworkNoticePayload.CODEC) { payload, _ ->
            NetworkNotifications.show(payload)
        }
        registrar.playToServer(TerminalActionPayload.TYPE, TerminalActionPayload.CODEC) { payload, context ->
            (context.player().containerMenu as? NexusTerminalMenu)?.handle(context.player(), payload)
        }
        // Client updates are applied only while the terminal menu is still open; updates for a
        // closed terminal are discarded rather than queued.
        registrar.playToClient(TerminalUpdatePayload.TYPE, TerminalUpdatePayload.CODEC) { payload, context ->
            (context.player().containerMenu as? NexusTerminalMenu)?.applyUpdate(payload)
        }
        registrar.playToClient(CraftPreviewPayload.TYPE, CraftPreviewPayload.CODEC) { payload, context ->
            (context.player().containerMenu as? NexusTerminalMenu)?.applyPreview(payload)
        }
        registrar.playToClient(TerminalDevicePayload.TYPE, TerminalDevicePayload.CODEC) { payload, context ->
            (context.player().containerMenu as? NexusTerminalMenu)?.applyDevice(payload)
        }
        registrar.playToClient(TerminalTelemetryPayload.TYPE, TerminalTelemetryPayload.CODEC) { payload, context ->
            (context.player().containerMenu as? NexusTerminalMenu)?.applyTelemetry(payload)
        }
    }
}

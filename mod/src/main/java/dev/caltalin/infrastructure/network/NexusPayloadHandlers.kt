/*
 * Registers the custom packet handlers and routes each payload to the menu the player has open.
 * Server-bound payloads call a configuring method with the sending player, and client-bound ones
 * push state into the client's open menu. Every menu handler casts containerMenu with as?, so a
 * payload that arrives while another menu is open is dropped without error.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.infrastructure.menu.MonitorEditorMenu
import dev.caltalin.infrastructure.menu.NetworkControllerMenu
import dev.caltalin.infrastructure.menu.NexusTerminalMenu
import dev.caltalin.infrastructure.menu.TransferPortMenu
import dev.caltalin.infrastructure.signage.InformationPanelMenu
import dev.caltalin.infrastructure.signage.PanelEditPayload
import dev.caltalin.presentation.client.NetworkNotifications
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent

object NexusPayloadHandlers {
    fun register(event: RegisterPayloadHandlersEvent) {
        // Every payload below is registered on one registrar built with this version string.
        event.registrar("42").run {
        // Any check on what the player may change lies in the menu method, not in this handler.
        playToServer(PanelEditPayload.TYPE, PanelEditPayload.CODEC) { payload, context ->
        (context.player().containerMenu as? InformationPanelMenu)?.configure(context.player(), payload)
        }
        playToClient(TransferFilterStatePayload.TYPE, TransferFilterStatePayload.CODEC) { payload, context ->
        (context.player().containerMenu as? TransferPortMenu)?.applyFilters(payload)
        }
        playToServer(TransferFilterPayload.TYPE, TransferFilterPayload.CODEC) { payload, context ->
        (context.player().containerMenu as? TransferPortMenu)?.configure(context.player(), payload)
        }
        playToServer(MonitorLayoutPayload.TYPE, MonitorLayoutPayload.CODEC) { payload, context ->
        (context.player().containerMenu as? MonitorEditorMenu)?.configure(context.player(), payload)
        }
        playToServer(ControllerNamePayload.TYPE, ControllerNamePayload.CODEC) { payload, context ->
        (context.player().containerMenu as? NetworkControllerMenu)?.rename(context.player(), payload)
        }
        // The only handler that ignores the open menu: notices are passed on regardless of which
        // menu is open.
        playToClient(NetworkNoticePayload.TYPE, NetworkNoticePayload.CODEC) { payload, _ ->
        NetworkNotifications.show(payload)
        }
        playToServer(TerminalActionPayload.TYPE, TerminalActionPayload.CODEC) { payload, context ->
        (context.player().containerMenu as? NexusTerminalMenu)?.handle(context.player(), payload)
        }
        // The terminal receives four client-bound payloads (update, preview, device and
        // telemetry), each applied only while a NexusTerminalMenu is open.
        playToClient(TerminalUpdatePayload.TYPE, TerminalUpdatePayload.CODEC) { payload, context ->
        (context.player().containerMenu as? NexusTerminalMenu)?.applyUpdate(payload)
        }
        playToClient(CraftPreviewPayload.TYPE, CraftPreviewPayload.CODEC) { payload, context ->
        (context.player().containerMenu as? NexusTerminalMenu)?.applyPreview(payload)
        }
        playToClient(TerminalDevicePayload.TYPE, TerminalDevicePayload.CODEC) { payload, context ->
        (context.player().containerMenu as? NexusTerminalMenu)?.applyDevice(payload)
        }
        playToClient(TerminalTelemetryPayload.TYPE, TerminalTelemetryPayload.CODEC) { payload, context ->
        (context.player().containerMenu as? NexusTerminalMenu)?.applyTelemetry(payload)
        }
        }
    }
}

package dev.caltalin.infrastructure.network

import dev.caltalin.infrastructure.creature.CreatureActionPayload
import dev.caltalin.infrastructure.creature.CreatureAnimationPayload
import dev.caltalin.infrastructure.creature.CreatureBrowsePayload
import dev.caltalin.infrastructure.creature.CreatureMenu
import dev.caltalin.infrastructure.creature.CreatureStatePayload
import dev.caltalin.infrastructure.creature.CreatureTabletOpenPayload
import dev.caltalin.infrastructure.menu.MonitorEditorMenu
import dev.caltalin.infrastructure.menu.NetworkControllerMenu
import dev.caltalin.infrastructure.menu.NexusTerminalMenu
import dev.caltalin.infrastructure.menu.TransferPortMenu
import dev.caltalin.infrastructure.signage.InformationPanelMenu
import dev.caltalin.infrastructure.signage.PanelEditPayload
import dev.caltalin.presentation.client.NetworkNotifications
import dev.caltalin.presentation.creature.CreatureVisuals
import net.minecraft.server.level.ServerPlayer
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent

/**
 * Binds each custom payload to the handler that applies it on the server or the client.
 */
object NexusPayloadHandlers {
    fun register(event: RegisterPayloadHandlersEvent) {
        // Channel version string; both sides must register the same one to exchange these
        // payloads.
        event.registrar("42").run {
        // Server handlers act only when the sender still has the matching menu open; any other
        // open menu drops the payload.
        playToServer(PanelEditPayload.TYPE, PanelEditPayload.CODEC) { payload, context ->
        (context.player().containerMenu as? InformationPanelMenu)?.configure(context.player(), payload)
        }
        playToServer(CreatureBrowsePayload.TYPE, CreatureBrowsePayload.CODEC) { payload, context ->
        (context.player().containerMenu as? NexusTerminalMenu)?.browseCreatures(context.player(), payload)
        }
        playToServer(CreatureActionPayload.TYPE, CreatureActionPayload.CODEC) { payload, context ->
        (context.player().containerMenu as? CreatureMenu)?.handle(payload)
        }
        // Client handlers ignore updates that arrive after the player has moved to another screen.
        playToClient(CreatureStatePayload.TYPE, CreatureStatePayload.CODEC) { payload, context ->
        (context.player().containerMenu as? CreatureMenu)?.apply(payload)
        }
        // The tablet opens only if the slot named in the payload is the player's selected hotbar
        // slot, so the request must match the held item.
        playToServer(CreatureTabletOpenPayload.TYPE, CreatureTabletOpenPayload.CODEC) { payload, context ->
        (context.player() as? ServerPlayer)
            ?.takeIf { payload.slot == it.inventory.selected }
            ?.let(CreatureMenu::openTablet)
        }
        // Animation updates go straight to the visuals and need no open menu.
        playToClient(CreatureAnimationPayload.TYPE, CreatureAnimationPayload.CODEC) { payload, _ ->
        CreatureVisuals.receive(payload)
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
        // Access actions are shared by the controller and the terminal, so both casts run and
        // whichever one matches the open menu handles it.
        playToServer(NetworkAccessAction.TYPE, NetworkAccessAction.CODEC) { payload, context ->
        (context.player().containerMenu as? NetworkControllerMenu)?.access(payload)
        (context.player().containerMenu as? NexusTerminalMenu)?.access(payload)
        }
        playToClient(NetworkAccessState.TYPE, NetworkAccessState.CODEC) { payload, context ->
        (context.player().containerMenu as? NetworkControllerMenu)?.apply(payload)
        (context.player().containerMenu as? NexusTerminalMenu)?.applyAccess(payload)
        }
        playToServer(ControllerNamePayload.TYPE, ControllerNamePayload.CODEC) { payload, context ->
        (context.player().containerMenu as? NetworkControllerMenu)?.rename(context.player(), payload)
        }
        // Notices are shown whatever screen is open.
        playToClient(NetworkNoticePayload.TYPE, NetworkNoticePayload.CODEC) { payload, _ ->
        NetworkNotifications.show(payload)
        }
        playToServer(TerminalActionPayload.TYPE, TerminalActionPayload.CODEC) { payload, context ->
        (context.player().containerMenu as? NexusTerminalMenu)?.handle(context.player(), payload)
        }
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

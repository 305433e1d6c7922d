/*
 * Registers the mod's menu types. Each factory runs on the client when the server opens a menu and
 * reads that menu's extra data from the buffer. The reads must match the opening code's writes
 * field by field and in order, or the client reads wrong values or throws.
 */
package dev.caltalin.infrastructure.registry

import dev.caltalin.infrastructure.menu.MonitorEditorMenu
import dev.caltalin.infrastructure.menu.MonitoringMenu
import dev.caltalin.infrastructure.menu.NetworkControllerMenu
import dev.caltalin.infrastructure.signage.InformationPanelMenu
import dev.caltalin.infrastructure.signage.PanelDocumentCodec
import dev.caltalin.infrastructure.monitoring.MonitorLayoutCodec
import dev.caltalin.domain.resource.TransferPortKind
import dev.caltalin.infrastructure.menu.TransferPortMenu
import dev.caltalin.infrastructure.menu.NexusTerminalMenu
import net.minecraft.core.registries.Registries
import net.minecraft.world.inventory.MenuType
import net.neoforged.bus.api.IEventBus
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension
import net.neoforged.neoforge.registries.DeferredRegister

/** The mod's menu types; each client copy reads what its opener wrote. */
object NexusMenus {
    private val menus = DeferredRegister.create(Registries.MENU, "nexus_storage")

    val controller = menus.register("controller") { -> IMenuTypeExtension.create(NetworkControllerMenu::read) }
    /**
     * Reads the position, a UUID, a revision long, the document and a string of at most 128
     * characters; a longer string makes readUtf throw.
     */
    val informationPanel = menus.register("information_panel") { -> IMenuTypeExtension.create { id, inventory, buffer ->
        InformationPanelMenu(id, inventory, buffer.readBlockPos(), buffer.readUUID(), buffer.readLong(), PanelDocumentCodec.read(buffer), buffer.readUtf(128))
    } }
    val monitoring = menus.register("monitoring") { -> IMenuTypeExtension.create { id, inventory, buffer -> MonitoringMenu(id, inventory, buffer.readBlockPos()) } }
    val monitorEditor = menus.register("monitor_editor") { ->
        IMenuTypeExtension.create { id, inventory, buffer ->
            MonitorEditorMenu(id, inventory, buffer.readBlockPos(), buffer.readBlockPos(), buffer.readUUID(), buffer.readLong(), MonitorLayoutCodec.read(buffer))
        }
    }
    /**
     * The kind travels as its enum ordinal, so both sides need the same TransferPortKind order.
     */
    val transferPort = menus.register("transfer_port") { ->
        IMenuTypeExtension.create { id, inventory, buffer -> TransferPortMenu(id, inventory, buffer.readBlockPos(), buffer.readUUID(), buffer.readEnum(TransferPortKind::class.java)) }
    }
    /**
     * A boolean flag comes first: true means a second block position follows, and false leaves it
     * null.
     */
    val terminal = menus.register("terminal") { ->
        IMenuTypeExtension.create { id, inventory, buffer ->
            NexusTerminalMenu(id, inventory, buffer.readBlockPos(), buffer.readUUID(), if (buffer.readBoolean()) buffer.readBlockPos() else null)
        }
    }

    fun register(bus: IEventBus) = menus.register(bus)
}

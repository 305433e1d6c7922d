package dev.caltalin.infrastructure.registry

import dev.caltalin.infrastructure.menu.NetworkControllerMenu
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
    val terminal = menus.register("terminal") { ->
        IMenuTypeExtension.create { id, inventory, buffer ->
            NexusTerminalMenu(id, inventory, buffer.readBlockPos(), buffer.readUUID(), if (buffer.readBoolean()) buffer.readBlockPos() else null)
        }
    }

    fun register(bus: IEventBus) = menus.register(bus)
}

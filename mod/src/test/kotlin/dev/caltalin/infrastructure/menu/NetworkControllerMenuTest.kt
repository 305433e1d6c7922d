/*
 * Checks the controller menu's network name. A new network shows a translated default name built
 * from the player who placed it. A rename payload with a blank name is refused, and a valid one
 * changes the name the menu shows when it is reopened.
 */
package dev.caltalin.infrastructure.menu

import dev.caltalin.TestWorld
import dev.caltalin.TestWorld.Companion.at
import dev.caltalin.domain.network.NetworkNameResult
import dev.caltalin.infrastructure.network.ControllerNamePayload
import dev.caltalin.infrastructure.registry.NexusItems
import kotlin.test.Test
import kotlin.test.assertEquals
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.neoforged.neoforge.network.PacketDistributor

class NetworkControllerMenuTest {
    private val world = TestWorld()

    @Test
    fun `the network is named after its creator and renamed from the controller's menu, blank names refused`() {
        val controller = at(0, 64, 0)
        world.place(controller, NexusItems.controller.get())
        world.use(controller)
        val menu = world.player.client().containerMenu as NetworkControllerMenu
        val name = menu.displayName() as MutableComponent
        assertEquals("gui.nexus_storage.controller.default_name", name.key)
        // The default name's only argument is the placing player's name.
        assertEquals(listOf<Any>("Alex"), name.args.toList())

        PacketDistributor.sendToServer(ControllerNamePayload(menu.containerId, menu.session, "   "))
        // A name of whitespace only counts as blank and is refused.
        assertEquals(NetworkNameResult.INVALID, menu.status)
        PacketDistributor.sendToServer(ControllerNamePayload(menu.containerId, menu.session, "Storage Hall"))
        assertEquals(NetworkNameResult.RENAMED, menu.status)

        world.use(controller)
        // Once renamed, the menu shows the literal name in place of the translated default.
        assertEquals(Component.literal("Storage Hall"), (world.player.client().containerMenu as NetworkControllerMenu).displayName())
    }
}

/*
 * Boots the mod in a TestWorld and checks that everything the host expects is registered, then
 * runs one path through it end to end. The test first checks the lookup of a block and an item
 * under the nexus_storage namespace. It then checks that each listed menu type has a screen
 * constructor, that both payload route sets match, and that the root command node exists. Last, it
 * places a controller and a server, reads a fluid capability from the server, and opens the
 * controller so its screen can be built on the client side.
 */
package dev.caltalin.infrastructure.neoforge

import dev.caltalin.TestWorld
import dev.caltalin.TestWorld.Companion.at
import dev.caltalin.infrastructure.registry.NexusBlocks
import dev.caltalin.infrastructure.registry.NexusItems
import dev.caltalin.infrastructure.registry.NexusMenus
import dev.caltalin.presentation.terminal.NetworkControllerScreen
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.screens.MenuScreens
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation
import net.neoforged.neoforge.capabilities.Capabilities
import net.neoforged.neoforge.network.registration.NetworkRegistry

class CaltaLinModTest {
    /**
     * Splits a space-separated list of paths into a set of ids in the nexus_storage namespace.
     * "server" yields a one-element set, which is why single() can be called on it.
     */
    private fun ids(names: String) = names.split(" ").map { ResourceLocation.fromNamespaceAndPath("nexus_storage", it) }.toSet()

    @Test
    fun `booted as the host does, the entries register blocks, items, menus with their screens, payload routes, capabilities and commands`() {
        val world = TestWorld()
        assertEquals(NexusBlocks.server.get(), BuiltInRegistries.BLOCK.get(ids("server").single()))
        assertEquals(NexusItems.server.get(), BuiltInRegistries.ITEM.get(ids("server").single()))
        listOf(NexusMenus.controller, NexusMenus.terminal, NexusMenus.monitoring, NexusMenus.monitorEditor, NexusMenus.transferPort, NexusMenus.informationPanel)
            .forEach { assertNotNull(MenuScreens.getConstructor(it.get()), it.id.toString()) }
        // The set for true holds the payloads that other tests send with sendToServer, such as
        // panel_edit and transfer_filter. The set for false holds the other direction. Both
        // comparisons are exact sets, so any route added or dropped fails here.
        assertEquals(ids("panel_edit transfer_filter monitor_layout controller_name terminal_action"), NetworkRegistry.routes(true))
        assertEquals(ids("transfer_filter_state network_notice terminal_update craft_preview terminal_device terminal_telemetry"), NetworkRegistry.routes(false))
        // The mod's command tree must hang directly under the dispatcher root as a literal named
        // nexus_storage.
        assertNotNull(world.server.commands.dispatcher.root.children["nexus_storage"])

        world.place(at(0, 64, 0), NexusItems.controller.get())
        world.place(at(1, 64, 0), NexusItems.server.get())
        // The server block placed at (1, 64, 0) must expose a fluid handler when queried with no
        // state, block entity or side.
        assertNotNull(Capabilities.FluidHandler.BLOCK.getCapability(world.level, at(1, 64, 0), null, null, null))
        world.use(at(0, 64, 0))
        val minecraft = Minecraft.getInstance()
        // The container id comes from the menu that world.use opened for the player, so use must
        // run first. The screen is built through the same MenuScreens registry that was checked
        // above.
        MenuScreens.create(NexusMenus.controller.get(), minecraft, minecraft.player!!.containerMenu.containerId, Component.literal("Controller"))
        assertIs<NetworkControllerScreen>(minecraft.screen)
        // The client instance is shared, so the screen is closed to avoid leaving it open for
        // whatever runs next.
        minecraft.setScreen(null)
    }
}

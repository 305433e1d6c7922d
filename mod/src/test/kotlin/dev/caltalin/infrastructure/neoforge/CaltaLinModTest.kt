package dev.caltalin.infrastructure.neoforge

import dev.caltalin.TestWorld
import dev.caltalin.TestWorld.Companion.at
import dev.caltalin.infrastructure.network.ControllerNamePayload
import dev.caltalin.infrastructure.network.CraftPreviewPayload
import dev.caltalin.infrastructure.network.MonitorLayoutPayload
import dev.caltalin.infrastructure.network.NetworkNoticePayload
import dev.caltalin.infrastructure.network.TerminalActionPayload
import dev.caltalin.infrastructure.network.TerminalDevicePayload
import dev.caltalin.infrastructure.network.TerminalTelemetryPayload
import dev.caltalin.infrastructure.network.TerminalUpdatePayload
import dev.caltalin.infrastructure.network.TransferFilterPayload
import dev.caltalin.infrastructure.network.TransferFilterStatePayload
import dev.caltalin.infrastructure.registry.NexusBlocks
import dev.caltalin.infrastructure.registry.NexusItems
import dev.caltalin.infrastructure.registry.NexusMenus
import dev.caltalin.infrastructure.signage.PanelEditPayload
import dev.caltalin.presentation.terminal.NetworkControllerScreen
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertTrue
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.screens.MenuScreens
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation
import net.neoforged.neoforge.capabilities.Capabilities
import net.neoforged.neoforge.network.registration.NetworkRegistry

class CaltaLinModTest {
    @Test
    fun `booted as the host does, the entries register blocks, items, menus with their screens, payload routes, capabilities and commands`() {
        val world = TestWorld()
        val server = ResourceLocation.fromNamespaceAndPath("nexus_storage", "server")
        assertEquals(NexusBlocks.server.get(), BuiltInRegistries.BLOCK.get(server))
        assertEquals(NexusItems.server.get(), BuiltInRegistries.ITEM.get(server))
        listOf(NexusMenus.controller, NexusMenus.terminal, NexusMenus.monitoring, NexusMenus.monitorEditor, NexusMenus.transferPort, NexusMenus.informationPanel)
            .forEach { assertNotNull(MenuScreens.getConstructor(it.get()), it.id.toString()) }
        assertEquals(listOf(PanelEditPayload.TYPE, TransferFilterPayload.TYPE, MonitorLayoutPayload.TYPE, ControllerNamePayload.TYPE, TerminalActionPayload.TYPE).map { it.id() }.toSet(), NetworkRegistry.routes(true))
        assertEquals(listOf(TransferFilterStatePayload.TYPE, NetworkNoticePayload.TYPE, TerminalUpdatePayload.TYPE, CraftPreviewPayload.TYPE, TerminalDevicePayload.TYPE, TerminalTelemetryPayload.TYPE).map { it.id() }.toSet(), NetworkRegistry.routes(false))
        assertTrue("nexus_storage" in world.server.commands.dispatcher.root.children)

        world.place(at(0, 64, 0), NexusItems.controller.get())
        world.place(at(1, 64, 0), NexusItems.server.get())
        assertNotNull(Capabilities.FluidHandler.BLOCK.getCapability(world.level, at(1, 64, 0), null, null, null))
        world.use(at(0, 64, 0))
        val minecraft = Minecraft.getInstance()
        MenuScreens.create(NexusMenus.controller.get(), minecraft, minecraft.player!!.containerMenu.containerId, Component.literal("Controller"))
        assertIs<NetworkControllerScreen>(minecraft.screen)
        minecraft.setScreen(null)
    }
}

/*
 * Drives the mod's two entry points through one start-up without a game window. Both entries are
 * built first so their listeners are on the mod bus before any event is posted, then the registry
 * events and the setup events are posted in that order. A server is started with one player and
 * ticked, then each part of the mod is listed from the shared registries and client state. The
 * private helpers only filter, print and walk commands. Shutdown events come last.
 */
package dev.caltalin.example

import com.mojang.brigadier.tree.CommandNode
import dev.caltalin.infrastructure.neoforge.CaltaLinMod
import dev.caltalin.presentation.client.CaltaLinClient
import java.nio.file.Files
import net.createmod.ponder.foundation.PonderIndex
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.screens.MenuScreens
import net.minecraft.client.resources.model.BakedModel
import net.minecraft.client.resources.model.ModelResourceLocation
import net.minecraft.core.Registry
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.core.registries.Registries
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import net.minecraft.server.packs.resources.ResourceManager
import net.neoforged.bus.api.BusBuilder
import net.neoforged.fml.ModContainer
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent
import net.neoforged.neoforge.capabilities.Capabilities
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent
import net.neoforged.neoforge.client.event.EntityRenderersEvent
import net.neoforged.neoforge.client.event.ModelEvent
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent
import net.neoforged.neoforge.client.event.RegisterShadersEvent
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent
import net.neoforged.neoforge.common.NeoForge
import net.neoforged.neoforge.event.GameShuttingDownEvent
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent
import net.neoforged.neoforge.network.registration.NetworkRegistry
import net.neoforged.neoforge.registries.NeoForgeRegistries
import net.neoforged.neoforge.registries.RegisterEvent

/**
 * Does the host's part and no more: builds the mod bus, constructs both entries, fires the events
 * the host fires, runs a server with one player for a few ticks, stops it, and prints what the mod
 * registered.
 */
fun main() {
    // The bus is built here and passed to both entries, so every event posted on it reaches the
    // listeners of both.
    val modBus = BusBuilder.builder().build()
    val container = ModContainer("nexus_storage")
    CaltaLinMod(modBus, container)
    CaltaLinClient(modBus, container)
    // Each RegisterEvent carries one registry key, so the entries fill the blocks, items, block
    // entity types, menus, tabs, attachment types and recipe parts one registry after another.
    listOf(Registries.BLOCK, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.MENU, Registries.CREATIVE_MODE_TAB, NeoForgeRegistries.Keys.ATTACHMENT_TYPES,
        Registries.RECIPE_TYPE, Registries.RECIPE_SERIALIZER)
        .forEach { modBus.post(RegisterEvent(it)) }
    // Kept in a variable because the capabilities section later asks it which blocks got which
    // capability.
    val capabilities = RegisterCapabilitiesEvent()
    // The stand-in bakes no model files: each of the mod's blocks gets an empty baked model.
    val models = own(BuiltInRegistries.BLOCK).associateTo(HashMap<ModelResourceLocation, BakedModel>()) { ModelResourceLocation(it, "") to BakedModel { _, _, _ -> emptyList() } }
    // Posted only after registration, because handlers here look up blocks, menus and block entity
    // types that must already exist.
    listOf(RegisterPayloadHandlersEvent(), capabilities, FMLClientSetupEvent(), RegisterMenuScreensEvent(), EntityRenderersEvent.RegisterRenderers(),
        RegisterClientExtensionsEvent(), RegisterShadersEvent(ResourceManager.CLASSPATH), ModelEvent.ModifyBakingResult(models), RegisterClientReloadListenersEvent()).forEach { modBus.post(it) }
    val minecraft = Minecraft.getInstance()
    // Runs after the reload-listener event, so the listeners the mod added there are in place for
    // the reload.
    minecraft.reloadResourcePacks()
    PonderIndex.registerAll()

    // The world lives in a new temporary directory, so each run starts from an empty world.
    val server = MinecraftServer(Files.createTempDirectory("nexus-example")).apply { start() }
    // The position 0.5, 64.0, 0.5 is the centre of block 0, 64, 0, so the player stands on one
    // block rather than on a corner.
    ServerPlayer(server, server.overworld(), "Alex").also { it.setPos(0.5, 64.0, 0.5); server.playerList.placeNewPlayer(it) }
    // Twenty ticks give the mod's tick handlers time to run with a player online before anything
    // is listed.
    repeat(20) { server.tickServer() }

    section("Blocks", own(BuiltInRegistries.BLOCK))
    section("Items", own(BuiltInRegistries.ITEM))
    val renderers = minecraft.blockEntityRenderDispatcher.renderers
    // When a block entity type has no renderer, the text shows null in place of a class name.
    section("Block entities", own(BuiltInRegistries.BLOCK_ENTITY_TYPE).map { "$it, renderer: ${renderers[BuiltInRegistries.BLOCK_ENTITY_TYPE.get(it)]?.javaClass?.simpleName}" })
    section("Menus", own(BuiltInRegistries.MENU).map { "$it, screen registered: ${MenuScreens.getConstructor(BuiltInRegistries.MENU.get(it)) != null}" })
    // Routes are sorted by their text so that the printed order does not change from one run to
    // the next.
    section("Payloads to the server", NetworkRegistry.routes(true).sortedBy { it.toString() })
    section("Payloads to the client", NetworkRegistry.routes(false).sortedBy { it.toString() })
    val kinds = mapOf("energy" to Capabilities.EnergyStorage.BLOCK, "fluids" to Capabilities.FluidHandler.BLOCK, "items" to Capabilities.ItemHandler.BLOCK)
    // Each block lists only the capability kinds registered for it, for example
    // "nexus_storage:core: energy, items". mapNotNull drops blocks that have none.
    section("Capabilities", own(BuiltInRegistries.BLOCK).mapNotNull { id ->
        kinds.filterValues { capabilities.isBlockRegistered(it, BuiltInRegistries.BLOCK.get(id)) }.keys.takeIf { it.isNotEmpty() }?.let { "$id: ${it.joinToString()}" }
    })
    section("Reload listeners", minecraft.reloadListeners.map { it.javaClass.interfaces.first().simpleName })
    // Only commands under the mod's root literal are kept.
    section("Commands", commands(server.commands.dispatcher.root, "").filter { it.startsWith("/nexus_storage") })

    // The client logs out before the server stops, and the game shuts down only after that.
    NeoForge.EVENT_BUS.post(ClientPlayerNetworkEvent.LoggingOut())
    server.stopServer()
    NeoForge.EVENT_BUS.post(GameShuttingDownEvent())
    println("Stopped after ${server.tickCount} ticks.")
}

/**
 * Keeps the registry ids in the nexus_storage namespace and sorts them by text, so the printed
 * lists are stable.
 */
private fun own(registry: Registry<*>) = registry.keySet().filter { it.namespace == "nexus_storage" }.sortedBy { it.toString() }

private fun section(title: String, lines: List<Any>) {
    // An empty list still prints its title, with a count of zero.
    println("$title (${lines.size}):")
    lines.forEach { println("  $it") }
}

/** Every runnable command under node, as typed. */
private fun commands(node: CommandNode<*>, prefix: String): List<String> = node.children.values.flatMap { child ->
    val path = if (prefix.isEmpty()) "/${child.name}" else "$prefix ${if (child.type == null) child.name else "<${child.name}>"}"
    // A node gets a line only when it can run, but its children are searched either way. For
    // example, "nexus_storage" followed by an argument "amount" gives "/nexus_storage <amount>". A
    // first-level node is always written as "/name".
    listOfNotNull(path.takeIf { child.command != null }) + commands(child, path)
}

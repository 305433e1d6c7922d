package dev.caltalin.example

import com.mojang.brigadier.tree.CommandNode
import dev.caltalin.infrastructure.neoforge.CaltaLinMod
import dev.caltalin.infrastructure.registry.NexusItems
import dev.caltalin.presentation.block.ConformingBakedModel
import dev.caltalin.presentation.client.CaltaLinClient
import java.nio.file.Files
import net.createmod.ponder.foundation.PonderIndex
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.screens.MenuScreens
import net.minecraft.client.resources.model.BakedModel
import net.minecraft.client.resources.model.ModelResourceLocation
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.core.Registry
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.core.registries.Registries
import net.minecraft.network.chat.Component
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import net.minecraft.server.packs.resources.ResourceManager
import net.minecraft.world.InteractionHand
import net.minecraft.world.item.CreativeModeTab
import net.minecraft.world.item.ItemStack
import net.minecraft.world.phys.BlockHitResult
import net.minecraft.world.phys.Vec3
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
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent
import net.neoforged.neoforge.common.NeoForge
import net.neoforged.neoforge.event.GameShuttingDownEvent
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent
import net.neoforged.neoforge.network.registration.NetworkRegistry
import net.neoforged.neoforge.registries.NeoForgeRegistries
import net.neoforged.neoforge.registries.RegisterEvent

/**
 * Does the host's part and no more: builds the mod bus, constructs the mod's two entries, fires the
 * events the host fires, runs a server with one player for a few ticks, stops it, and prints what
 * the mod registered.
 */
fun main() {
    val modBus = BusBuilder.builder().build()
    val container = ModContainer("nexus_storage")
    CaltaLinMod(modBus, container)
    CaltaLinClient(modBus, container)

    listOf(Registries.BLOCK, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.MENU, Registries.CREATIVE_MODE_TAB, NeoForgeRegistries.Keys.ATTACHMENT_TYPES)
        .forEach { modBus.post(RegisterEvent(it)) }
    modBus.post(RegisterPayloadHandlersEvent())
    val capabilities = modBus.post(RegisterCapabilitiesEvent())
    modBus.post(FMLClientSetupEvent())
    modBus.post(RegisterMenuScreensEvent())
    modBus.post(EntityRenderersEvent.RegisterRenderers())
    modBus.post(RegisterClientExtensionsEvent())
    val shaders = modBus.post(RegisterShadersEvent(ResourceManager.CLASSPATH))
    // The stand-in bakes no model files: each of the mod's blocks gets an empty baked model.
    val models = HashMap<ModelResourceLocation, BakedModel>()
    own(BuiltInRegistries.BLOCK).forEach { models[ModelResourceLocation(it, "")] = BakedModel { _, _, _ -> emptyList() } }
    modBus.post(ModelEvent.ModifyBakingResult(models))
    modBus.post(RegisterClientReloadListenersEvent())
    val minecraft = Minecraft.getInstance()
    minecraft.reloadResourcePacks()
    PonderIndex.registerAll()

    val server = MinecraftServer(Files.createTempDirectory("nexus-example"))
    server.start()
    val player = ServerPlayer(server, server.overworld(), "Alex").also { it.setPos(0.5, 64.0, 0.5); server.playerList.placeNewPlayer(it) }
    // The player places a controller and opens it; the client shows the screen for the menu the server opened.
    val controller = BlockPos(0, 64, 0)
    use(player, controller, ItemStack(NexusItems.controller.get()))
    server.tickServer()
    use(player, controller, ItemStack.EMPTY)
    MenuScreens.create(player.containerMenu.type, minecraft, player.containerMenu.containerId, Component.literal("Controller"))
    repeat(20) { server.tickServer() }

    section("Blocks", own(BuiltInRegistries.BLOCK))
    section("Items", own(BuiltInRegistries.ITEM))
    val renderers = minecraft.blockEntityRenderDispatcher.renderers
    section("Block entities", own(BuiltInRegistries.BLOCK_ENTITY_TYPE).map { id -> "$id, renderer: ${renderers[BuiltInRegistries.BLOCK_ENTITY_TYPE.get(id)]?.javaClass?.simpleName ?: "none"}" })
    section("Menus", own(BuiltInRegistries.MENU).map { id -> "$id, screen: ${if (MenuScreens.getConstructor(BuiltInRegistries.MENU.get(id)) != null) "registered" else "none"}" })
    section("Creative tabs", own(BuiltInRegistries.CREATIVE_MODE_TAB).map { id ->
        BuiltInRegistries.CREATIVE_MODE_TAB.get(id).let { tab -> tab.buildContents(CreativeModeTab.ItemDisplayParameters(false)); "$id: ${tab.displayItems.size} items" }
    })
    section("Payloads to the server", NetworkRegistry.routes(true).map { it.toString() }.sorted())
    section("Payloads to the client", NetworkRegistry.routes(false).map { it.toString() }.sorted())
    val kinds = mapOf("energy" to Capabilities.EnergyStorage.BLOCK, "fluids" to Capabilities.FluidHandler.BLOCK, "items" to Capabilities.ItemHandler.BLOCK)
    section("Capabilities", own(BuiltInRegistries.BLOCK).mapNotNull { id ->
        kinds.filterValues { capabilities.isBlockRegistered(it, BuiltInRegistries.BLOCK.get(id)) }.keys.takeIf { it.isNotEmpty() }?.let { "$id: ${it.joinToString()}" }
    })
    section("Configs", container.configs.map { it.type.name })
    section("Reload listeners", minecraft.reloadListeners.map { it.javaClass.interfaces.firstOrNull()?.simpleName ?: it.javaClass.simpleName })
    section("Shaders", shaders.shaders.map { "${it.name} (${it.vertexFormat.elementAttributeNames.joinToString()})" })
    section("Conformed models", models.filterValues { it is ConformingBakedModel }.keys.map { it.id().toString() }.sorted())
    section("Item renderers", IClientItemExtensions.REGISTERED.filterValues { it.customRenderer != null }.keys.map { BuiltInRegistries.ITEM.getKey(it).toString() })
    section("Ponder scenes", PonderIndex.stories().map { "${it.schematicPath} (${it.tags.joinToString()})" })
    section("Commands", commands(server.commands.dispatcher.root, "").filter { it.startsWith("/nexus_storage") })
    section("Opened by Alex", listOf("${BuiltInRegistries.MENU.getKey(player.containerMenu.type)}: ${minecraft.screen?.javaClass?.simpleName}"))

    minecraft.setScreen(null)
    player.closeContainer()
    NeoForge.EVENT_BUS.post(ClientPlayerNetworkEvent.LoggingOut())
    server.stopServer()
    NeoForge.EVENT_BUS.post(GameShuttingDownEvent())
    println("Stopped after ${server.tickCount} ticks.")
}

private fun own(registry: Registry<*>) = registry.keySet().filter { it.namespace == "nexus_storage" }.sortedBy { it.toString() }

private fun section(title: String, lines: List<Any>) {
    println("$title (${lines.size}):")
    lines.forEach { println("  $it") }
}

/** The player uses the block at position (or the empty cell there), holding stack. */
private fun use(player: ServerPlayer, position: BlockPos, stack: ItemStack) {
    player.setItemInHand(InteractionHand.MAIN_HAND, stack)
    player.gameMode.useItemOn(player, player.level(), stack, InteractionHand.MAIN_HAND, BlockHitResult(Vec3.atCenterOf(position), Direction.UP, position, false))
}

/** Every runnable command under node, as typed. */
private fun commands(node: CommandNode<*>, prefix: String): List<String> = node.children.values.flatMap { child ->
    val path = if (prefix.isEmpty()) "/${child.name}" else "$prefix ${if (child.type == null) child.name else "<${child.name}>"}"
    listOfNotNull(path.takeIf { child.command != null }) + commands(child, path)
}

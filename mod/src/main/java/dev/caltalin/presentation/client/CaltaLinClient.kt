/*
 * Client-only entry point that hooks the mod's screens, block entity and item renderers, shader,
 * model adapter, font reload and client config into NeoForge's client lifecycle. The constructor
 * subscribes every handler up front, and the loader then fires them in its own order: shaders and
 * renderers register as resources load, and screens bind to menu types. Each renderer factory
 * stores the instance it builds in a field, so a rebuild, logout or shutdown can close the
 * previous one. The industrial shader passes from registerShaders to the industrial renderer only
 * through the shared industrialProgram field.
 */
package dev.caltalin.presentation.client

import dev.caltalin.infrastructure.registry.NexusBlockEntities
import dev.caltalin.infrastructure.registry.NexusItems
import dev.caltalin.infrastructure.registry.NexusMenus
import dev.caltalin.presentation.block.IndustrialItemRenderer
import dev.caltalin.presentation.block.IndustrialMachineRenderer
import dev.caltalin.presentation.block.TerminalConsoleRenderer
import dev.caltalin.presentation.integration.ponder.NexusPonderPlugin
import dev.caltalin.presentation.monitoring.MonitorEditorScreen
import dev.caltalin.presentation.monitoring.MonitorPanelRenderer
import dev.caltalin.presentation.monitoring.MonitoringRenderer
import dev.caltalin.presentation.monitoring.MonitoringScreen
import dev.caltalin.presentation.signage.InformationPanelRenderer
import dev.caltalin.presentation.signage.InformationPanelScreen
import dev.caltalin.presentation.terminal.NetworkControllerScreen
import dev.caltalin.presentation.terminal.NexusTerminalScreen
import dev.caltalin.presentation.terminal.TerminalPreferences
import dev.caltalin.presentation.terminal.TransferPortScreen
import dev.caltalin.presentation.theme.NexusFonts
import net.createmod.ponder.foundation.PonderIndex
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer
import net.minecraft.server.packs.resources.ResourceManagerReloadListener
import net.neoforged.api.distmarker.Dist
import net.neoforged.bus.api.IEventBus
import net.neoforged.fml.ModContainer
import net.neoforged.fml.ModList
import net.neoforged.fml.common.Mod
import net.neoforged.fml.config.ModConfig
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent
import net.neoforged.neoforge.client.event.EntityRenderersEvent
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent
import net.neoforged.neoforge.common.NeoForge

/**
 * The CLIENT dist restriction keeps this class from loading on a dedicated server, where the
 * screen and renderer classes it references are not usable.
 */
@Mod(value = "nexus_storage", dist = [Dist.CLIENT])
class CaltaLinClient {

    /**
     * Every listener must be added here, before the mod bus fires the setup and registration
     * events; a listener added later would miss them.
     */
    constructor(modBus: IEventBus, container: ModContainer) {
        // enqueueWork defers the Ponder plugin registration out of the parallel setup phase onto
        // the main thread.
        modBus.addListener { event: FMLClientSetupEvent ->
            event.enqueueWork {
                PonderIndex.addPlugin(NexusPonderPlugin())
            }
        }
        modBus.addListener(::registerScreens)
        // The fonts reload on every resource reload, so they follow resource pack changes as well
        // as the first load.
        modBus.addListener { event: net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent ->
            event.registerReloadListener(ResourceManagerReloadListener { NexusFonts.reload() })
        }
        modBus.addListener(::registerRenderers)
        modBus.addListener(::registerItemRenderers)

        // Shader industrial (desligado com Iris ativo) e o adaptador de modelo.
        modBus.addListener(::registerShaders)
        modBus.addListener { event: net.neoforged.neoforge.client.event.ModelEvent.ModifyBakingResult ->
            dev.caltalin.presentation.block.ConformingBakedModel.register(event)
        }

        // Fecha os renderizadores ao sair do mundo e ao desligar o jogo.
        NeoForge.EVENT_BUS.addListener { _: net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingOut ->
            industrialRenderer?.close()
            // Each close is null-safe, so logging out before a renderer was ever built does
            // nothing for that type.
            monitoringRenderer?.close()
            panelRenderer?.close()
            informationPanelRenderer?.close()
        }
        // Shutdown closes the same four renderers, which covers quitting without a logout event.
        NeoForge.EVENT_BUS.addListener { _: net.neoforged.neoforge.event.GameShuttingDownEvent ->
            industrialRenderer?.close()
            monitoringRenderer?.close()
            panelRenderer?.close()
            informationPanelRenderer?.close()
        }

        // Binds the preferences spec as a CLIENT config, which is kept per client and never synced
        // from a server.
        container.registerConfig(ModConfig.Type.CLIENT, TerminalPreferences.spec)
    }

    /**
     * These hold the latest instance built by each factory in registerRenderers, so it can be
     * closed when replaced or on exit.
     */
    private var panelRenderer: MonitorPanelRenderer? = null
    private var monitoringRenderer: MonitoringRenderer? = null
    private var informationPanelRenderer: InformationPanelRenderer? = null

    /** Shader do baked-model industrial; continua null com Iris ativo. */
    private var industrialProgram: net.minecraft.client.renderer.ShaderInstance? = null

    /** Ultimo renderizador industrial criado, fechado ao ser recriado. */
    private var industrialRenderer: IndustrialMachineRenderer? = null

    /**
     * When a mod with id "iris" is loaded, nothing is registered and industrialProgram stays null;
     * otherwise the callback stores the shader once it has been created.
     */
    private fun registerShaders(event: net.neoforged.neoforge.client.event.RegisterShadersEvent) {
        if (ModList.get().isLoaded("iris")) return
        event.registerShader(
            net.minecraft.client.renderer.ShaderInstance(
                event.resourceProvider,
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                    "nexus_storage", "industrial",
                ),
                dev.caltalin.presentation.block.IndustrialVertexFormat.format,
            ),
        ) { industrialProgram = it }
    }

    /**
     * Registra o renderizador customizado para os itens do bloco industrial.
     */
    private fun registerItemRenderers(event: RegisterClientExtensionsEvent) {
        // Criado sob demanda, apenas no primeiro uso.
        val renderer: IndustrialItemRenderer by lazy { IndustrialItemRenderer() }
        @Suppress("ObjectLiteralToLambda")
        val extensions = object : IClientItemExtensions {
            // All industrial items share this one renderer, which is built on the first
            // getCustomRenderer call rather than at registration.
            override fun getCustomRenderer(): BlockEntityWithoutLevelRenderer = renderer
        }
        // Each registry holder is resolved with get() at event time; an empty industrial map
        // passes no items.
        event.registerItem(extensions, *NexusItems.industrial.values.map { it.get() }.toTypedArray())
    }

    /**
     * A factory can run more than once, so each tracked factory closes the instance it built
     * before and keeps only the newest one.
     */
    private fun registerRenderers(event: EntityRenderersEvent.RegisterRenderers) {
        event.registerBlockEntityRenderer(NexusBlockEntities.monitorPanel.get()) {
            panelRenderer?.close()
            val created = MonitorPanelRenderer()
            panelRenderer = created
            created
        }
        event.registerBlockEntityRenderer(NexusBlockEntities.monitoring.get()) {
            monitoringRenderer?.close()
            val created = MonitoringRenderer()
            monitoringRenderer = created
            created
        }
        event.registerBlockEntityRenderer(NexusBlockEntities.industrial.get()) { context ->
            industrialRenderer?.close()
            // The lambda reads industrialProgram each time it is invoked. The renderer therefore
            // sees a shader assigned after this factory ran, or null when registerShaders returned
            // early.
            val created = IndustrialMachineRenderer(context) { industrialProgram }
            industrialRenderer = created
            created
        }
        event.registerBlockEntityRenderer(NexusBlockEntities.informationPanel.get()) {
            informationPanelRenderer?.close()
            val created = InformationPanelRenderer()
            informationPanelRenderer = created
            created
        }
        // Console renderers are not tracked or closed, unlike the four above.
        event.registerBlockEntityRenderer(NexusBlockEntities.node.get()) {
            // it is the renderer provider context, which the console renderer receives directly.
            TerminalConsoleRenderer(it)
        }
    }

    /**
     * Maps each of the six menu types to the constructor of its screen; the client opens that
     * screen when the server opens the matching menu.
     */
    private fun registerScreens(event: RegisterMenuScreensEvent) {
        event.register(NexusMenus.controller.get()) { menu, inventory, title ->
            NetworkControllerScreen(menu, inventory, title)
        }
        event.register(NexusMenus.terminal.get()) { menu, inventory, title ->
            NexusTerminalScreen(menu, inventory, title)
        }
        event.register(NexusMenus.monitorEditor.get()) { menu, inventory, title ->
            MonitorEditorScreen(menu, inventory, title)
        }
        event.register(NexusMenus.monitoring.get()) { menu, inventory, title ->
            MonitoringScreen(menu, inventory, title)
        }
        event.register(NexusMenus.informationPanel.get()) { menu, inventory, title ->
            InformationPanelScreen(menu, inventory, title)
        }
        event.register(NexusMenus.transferPort.get()) { menu, inventory, title ->
            TransferPortScreen(menu, inventory, title)
        }
    }
}

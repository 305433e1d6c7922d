package dev.caltalin

import dev.caltalin.infrastructure.block.CapabilityStorageBlock
import dev.caltalin.infrastructure.block.LoadedStructures
import dev.caltalin.infrastructure.command.ProductionRecoveryCommands
import dev.caltalin.infrastructure.crafting.WorldProductionRuntime
import dev.caltalin.infrastructure.crafting.WorldRecipeCatalog
import dev.caltalin.infrastructure.machine.ProductionBlockProtection
import dev.caltalin.infrastructure.recipe.NexusRecipes
import dev.caltalin.infrastructure.command.CoreRecoveryCommands
import dev.caltalin.infrastructure.command.EnergyRecoveryCommands
import dev.caltalin.infrastructure.command.ServerRecoveryCommands
import dev.caltalin.infrastructure.config.NexusServerConfig
import dev.caltalin.infrastructure.energy.EnergyCapability
import dev.caltalin.infrastructure.extension.NexusExtensions
import dev.caltalin.infrastructure.extension.NexusServerAccess
import dev.caltalin.infrastructure.fluid.StorageFluidCapability
import dev.caltalin.infrastructure.menu.MonitorEditorMenu
import dev.caltalin.infrastructure.menu.NetworkControllerMenu
import dev.caltalin.infrastructure.menu.NexusTerminalMenu
import dev.caltalin.infrastructure.menu.TransferPortMenu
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
import dev.caltalin.infrastructure.persistence.WorldRegistryAudit
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.registry.NexusBlockEntities
import dev.caltalin.infrastructure.registry.NexusBlocks
import dev.caltalin.infrastructure.registry.NexusItems
import dev.caltalin.infrastructure.registry.NexusMenus
import dev.caltalin.infrastructure.signage.InformationPanelMenu
import dev.caltalin.infrastructure.signage.PanelEditPayload
import dev.caltalin.infrastructure.transferport.WorldTransferPorts
import dev.caltalin.infrastructure.solar.SolarExposureService
import dev.caltalin.infrastructure.solar.SolarStructures
import dev.caltalin.infrastructure.transfer.PlayerTransferRecovery
import dev.caltalin.presentation.client.NetworkNotifications
import java.nio.file.Files
import java.nio.file.Path
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.core.registries.Registries
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.item.ItemEntity
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.ItemLike
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.BlockHitResult
import net.minecraft.world.phys.Vec3
import net.neoforged.bus.api.BusBuilder
import net.neoforged.fml.ModContainer
import net.neoforged.fml.config.ModConfig
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent
import net.neoforged.neoforge.common.NeoForge
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent
import net.neoforged.neoforge.registries.NeoForgeRegistries
import net.neoforged.neoforge.registries.RegisterEvent

/**
 * A stand-in world for tests: a server over a world folder with one player, "Alex", standing at
 * (0.5, 64, 0.5). The mod's registries are filled once per test run, as the host does at start.
 */
class TestWorld(val folder: Path = Files.createTempDirectory("nexus-world")) {
    val server = MinecraftServer(folder).also { bootstrap; it.start() }
    val level: ServerLevel get() = server.overworld()
    val player = ServerPlayer(server, level, "Alex").also { it.setPos(0.5, 64.0, 0.5); server.playerList.placeNewPlayer(it) }

    /** Places item at position as the player does, looking look (the clicked cell is the empty position itself), then one tick passes. */
    fun place(position: BlockPos, item: ItemLike, look: Direction = Direction.NORTH, stack: ItemStack = ItemStack(item)): InteractionResult {
        player.yRot = look.get2DDataValue() * 90f
        return use(position, stack).also { tick() }
    }

    /** The player uses the block at position, holding stack, on face. */
    fun use(position: BlockPos, stack: ItemStack = ItemStack.EMPTY, face: Direction = Direction.UP, sneaking: Boolean = false): InteractionResult {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack)
        player.isShiftKeyDown = sneaking
        val hit = BlockHitResult(Vec3.atCenterOf(position), face, position, false)
        return player.gameMode.useItemOn(player, player.level(), stack, InteractionHand.MAIN_HAND, hit).also { player.isShiftKeyDown = false }
    }

    fun breakBlock(position: BlockPos): Boolean = player.gameMode.destroyBlock(position)

    fun tick(times: Int = 1) = repeat(times) { server.tickServer() }

    /** The stacks lying in the world. */
    fun drops(): List<ItemStack> = level.getEntitiesOfClass(ItemEntity::class.java, AABB(-1e7, -1e3, -1e7, 1e7, 1e3, 1e7)).map { it.item }

    /** Stops this server (saving its data) and starts a new one on the same folder. */
    fun restart(): TestWorld {
        server.stopServer()
        return TestWorld(folder)
    }

    companion object {
        /** The notices the client was sent, newest last. */
        val notices = mutableListOf<NetworkNoticePayload>()

        /** The terminal actions the client sent, newest last. */
        val actions = mutableListOf<TerminalActionPayload>()

        private val bootstrap: Unit by lazy {
            val modBus = BusBuilder.builder().build()
            NexusBlocks.register(modBus)
            NexusItems.register(modBus)
            NexusBlockEntities.register(modBus)
            NexusAttachments.register(modBus)
            NexusMenus.register(modBus)
            NexusRecipes.register(modBus)
            modBus.addListener(EnergyCapability::register)
            modBus.addListener(StorageFluidCapability::register)
            // The routes of NexusPayloadHandlers whose receivers are in the build; notices are kept for the tests.
            modBus.addListener { event: RegisterPayloadHandlersEvent ->
                event.registrar("42")
                    .playToServer(ControllerNamePayload.TYPE, ControllerNamePayload.CODEC) { payload, context ->
                        (context.player().containerMenu as? NetworkControllerMenu)?.rename(context.player(), payload)
                    }
                    .playToClient(NetworkNoticePayload.TYPE, NetworkNoticePayload.CODEC) { payload, _ -> notices += payload; NetworkNotifications.show(payload) }
                    .playToServer(PanelEditPayload.TYPE, PanelEditPayload.CODEC) { payload, context ->
                        (context.player().containerMenu as? InformationPanelMenu)?.configure(context.player(), payload)
                    }
                    .playToServer(MonitorLayoutPayload.TYPE, MonitorLayoutPayload.CODEC) { payload, context ->
                        (context.player().containerMenu as? MonitorEditorMenu)?.configure(context.player(), payload)
                    }
                    .playToClient(TransferFilterStatePayload.TYPE, TransferFilterStatePayload.CODEC) { payload, context ->
                        (context.player().containerMenu as? TransferPortMenu)?.applyFilters(payload)
                    }
                    .playToServer(TransferFilterPayload.TYPE, TransferFilterPayload.CODEC) { payload, context ->
                        (context.player().containerMenu as? TransferPortMenu)?.configure(context.player(), payload)
                    }
                    .playToServer(TerminalActionPayload.TYPE, TerminalActionPayload.CODEC) { payload, context ->
                        actions += payload
                        (context.player().containerMenu as? NexusTerminalMenu)?.handle(context.player(), payload)
                    }
                    .playToClient(TerminalUpdatePayload.TYPE, TerminalUpdatePayload.CODEC) { payload, context ->
                        (context.player().containerMenu as? NexusTerminalMenu)?.applyUpdate(payload)
                    }
                    .playToClient(CraftPreviewPayload.TYPE, CraftPreviewPayload.CODEC) { payload, context ->
                        (context.player().containerMenu as? NexusTerminalMenu)?.applyPreview(payload)
                    }
                    .playToClient(TerminalDevicePayload.TYPE, TerminalDevicePayload.CODEC) { payload, context ->
                        (context.player().containerMenu as? NexusTerminalMenu)?.applyDevice(payload)
                    }
                    .playToClient(TerminalTelemetryPayload.TYPE, TerminalTelemetryPayload.CODEC) { payload, context ->
                        (context.player().containerMenu as? NexusTerminalMenu)?.applyTelemetry(payload)
                    }
            }
            NeoForge.EVENT_BUS.addListener(WorldRegistryAudit::starting)
            NeoForge.EVENT_BUS.addListener(LoadedStructures::loaded)
            NeoForge.EVENT_BUS.addListener(LoadedStructures::tick)
            NeoForge.EVENT_BUS.addListener(WorldTransferPorts::tick)
            NeoForge.EVENT_BUS.addListener(SolarExposureService::tick)
            NeoForge.EVENT_BUS.addListener(SolarStructures::tick)
            NeoForge.EVENT_BUS.addListener(SolarStructures::loaded)
            NeoForge.EVENT_BUS.addListener(SolarStructures::unloaded)
            NeoForge.EVENT_BUS.addListener(PlayerTransferRecovery::loggedIn)
            NeoForge.EVENT_BUS.addListener(CoreRecoveryCommands::register)
            NeoForge.EVENT_BUS.addListener(EnergyRecoveryCommands::register)
            NeoForge.EVENT_BUS.addListener(ServerRecoveryCommands::register)
            NeoForge.EVENT_BUS.addListener(NexusServerAccess::started)
            NeoForge.EVENT_BUS.addListener(NexusServerAccess::stopped)
            // Initialises the extension registry eagerly, as CaltaLinMod does.
            NexusExtensions.registry
            NeoForge.EVENT_BUS.addListener(ProductionRecoveryCommands::register)
            NeoForge.EVENT_BUS.addListener(WorldProductionRuntime::tick)
            NeoForge.EVENT_BUS.addListener(WorldRecipeCatalog::reload)
            NeoForge.EVENT_BUS.addListener(CapabilityStorageBlock::sneakInstall)
            NeoForge.EVENT_BUS.addListener(ProductionBlockProtection::interacting)
            NeoForge.EVENT_BUS.addListener(ProductionBlockProtection::breaking)
            NeoForge.EVENT_BUS.addListener(ProductionBlockProtection::exploding)
            ModContainer("nexus_storage").registerConfig(ModConfig.Type.SERVER, NexusServerConfig.spec)
            listOf(Registries.BLOCK, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.MENU, NeoForgeRegistries.Keys.ATTACHMENT_TYPES,
                Registries.RECIPE_TYPE, Registries.RECIPE_SERIALIZER)
                .forEach { modBus.post(RegisterEvent(it)) }
            modBus.post(RegisterPayloadHandlersEvent())
            modBus.post(RegisterCapabilitiesEvent())
            Unit
        }

        fun at(x: Int, y: Int, z: Int) = BlockPos(x, y, z)
    }
}

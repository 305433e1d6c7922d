package dev.caltalin

import dev.caltalin.infrastructure.network.NetworkNoticePayload
import dev.caltalin.infrastructure.network.TerminalActionPayload
import dev.caltalin.infrastructure.neoforge.CaltaLinMod
import dev.caltalin.presentation.client.CaltaLinClient
import java.nio.file.Files
import java.nio.file.Path
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.core.registries.Registries
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.server.packs.resources.ResourceManager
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
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent
import net.neoforged.neoforge.client.event.EntityRenderersEvent
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent
import net.neoforged.neoforge.client.event.RegisterShadersEvent
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent
import net.neoforged.neoforge.network.registration.NetworkRegistry
import net.neoforged.neoforge.registries.NeoForgeRegistries
import net.neoforged.neoforge.registries.RegisterEvent

/**
 * A stand-in world for tests: a server over a world folder with one player, "Alex", standing at
 * (0.5, 64, 0.5). The mod's registries are filled once per test run, as the host does at start.
 */
class TestWorld(val folder: Path = Files.createTempDirectory("nexus-world")) {
    /**
     * Reading bootstrap runs the one-time mod registration before the first server starts; later
     * worlds skip it.
     */
    val server = MinecraftServer(folder).also { bootstrap; it.start() }
    val level: ServerLevel get() = server.overworld()
    /**
     * The position is set before the player joins, so the player joins at (0.5, 64, 0.5).
     */
    val player = ServerPlayer(server, level, "Alex").also { it.setPos(0.5, 64.0, 0.5); server.playerList.placeNewPlayer(it) }

    /** Places item at position as the player does, looking look (the clicked cell is the empty position itself), then one tick passes. */
    fun place(position: BlockPos, item: ItemLike, look: Direction = Direction.NORTH, stack: ItemStack = ItemStack(item)): InteractionResult {
        // Yaw from the 2D index: south 0, west 90, north 180, east 270, so the player faces look.
        player.yRot = look.get2DDataValue() * 90f
        return use(position, stack).also { tick() }
    }

    /** The player uses the block at position, holding stack, on face. */
    fun use(position: BlockPos, stack: ItemStack = ItemStack.EMPTY, face: Direction = Direction.UP, sneaking: Boolean = false): InteractionResult {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack)
        player.isShiftKeyDown = sneaking
        // The hit is the centre of position itself, so the item is used on that cell and not on a
        // neighbour.
        val hit = BlockHitResult(Vec3.atCenterOf(position), face, position, false)
        // Sneaking is reset afterwards so the next use does not inherit it.
        return player.gameMode.useItemOn(player, player.level(), stack, InteractionHand.MAIN_HAND, hit).also { player.isShiftKeyDown = false }
    }

    fun breakBlock(position: BlockPos): Boolean = player.gameMode.destroyBlock(position)

    /**
     * Each tick is one full server tick, run on the test thread.
     */
    fun tick(times: Int = 1) = repeat(times) { server.tickServer() }

    /** The stacks lying in the world. */
    fun drops(): List<ItemStack> = level.getEntitiesOfClass(ItemEntity::class.java, AABB(-1e7, -1e3, -1e7, 1e7, 1e3, 1e7)).map { it.item }

    /** Stops this server (saving its data) and starts a new one on the same folder. */
    fun restart(): TestWorld {
        // The new world reuses the folder and does not run the registration again.
        server.stopServer()
        return TestWorld(folder)
    }

    companion object {
        /** The notices the client was sent, newest last. */
        val notices = mutableListOf<NetworkNoticePayload>()

        /** The terminal actions the client sent, newest last. */
        val actions = mutableListOf<TerminalActionPayload>()

        /** Boots the mod as the host does: both entries on one mod bus, then the registration and client setup events. */
        private val bootstrap: Unit by lazy {
            val modBus = BusBuilder.builder().build()
            // The container's mod id is the one the mod's resource keys use, as in
            // "nexus_storage:smelting".
            val container = ModContainer("nexus_storage")
            CaltaLinMod(modBus, container)
            CaltaLinClient(modBus, container)
            // Only notice and terminal action payloads are recorded; others pass through
            // unrecorded.
            NetworkRegistry.listen { payload ->
                if (payload is NetworkNoticePayload) notices += payload
                if (payload is TerminalActionPayload) actions += payload
            }
            // Every registry event is posted before any setup event, in the host's order.
            listOf(Registries.BLOCK, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.MENU, Registries.CREATIVE_MODE_TAB, NeoForgeRegistries.Keys.ATTACHMENT_TYPES,
                Registries.RECIPE_TYPE, Registries.RECIPE_SERIALIZER)
                .forEach { modBus.post(RegisterEvent(it)) }
            // These setup events are posted once each, with no arguments beyond the classpath
            // resource manager.
            listOf(RegisterPayloadHandlersEvent(), RegisterCapabilitiesEvent(), FMLClientSetupEvent(), RegisterMenuScreensEvent(), EntityRenderersEvent.RegisterRenderers(),
                RegisterClientExtensionsEvent(), RegisterShadersEvent(ResourceManager.CLASSPATH), RegisterClientReloadListenersEvent()).forEach { modBus.post(it) }
            Unit
        }

        fun at(x: Int, y: Int, z: Int) = BlockPos(x, y, z)
    }
}

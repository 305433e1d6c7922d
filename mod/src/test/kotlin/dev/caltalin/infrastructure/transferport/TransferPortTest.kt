/*
 * Checks transfer ports that move items between network storage and a chest below the port. In
 * every test a storage core and a controller are placed first, and port() builds a chest with a
 * port of the given kind. The menu is driven from the client through button() and click(), and
 * filters are also set by sending TransferFilterPayload with the menu's session and revision.
 * Results are read from the chest counts, the storage record, the port's diagnostic and filterKey,
 * and the client menu fields.
 */
package dev.caltalin.infrastructure.transferport

import dev.caltalin.TestWorld
import dev.caltalin.TestWorld.Companion.at
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.domain.resource.PortRedstoneMode
import dev.caltalin.domain.resource.TransferPortKind
import dev.caltalin.infrastructure.block.StorageOwner
import dev.caltalin.infrastructure.block.TransferPortBlockEntity
import dev.caltalin.infrastructure.menu.TransferPortMenu
import dev.caltalin.infrastructure.network.TransferFilterPayload
import dev.caltalin.infrastructure.registry.NexusItems
import kotlin.test.Test
import kotlin.test.assertEquals
import net.minecraft.client.Minecraft
import net.minecraft.core.BlockPos
import net.minecraft.world.inventory.ClickType
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.level.ChunkPos
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.entity.ChestBlockEntity
import net.neoforged.neoforge.network.PacketDistributor

class TransferPortTest {
    private val world = TestWorld()
    /**
     * The storage core at (-1, 65, 0) and the controller at (1, 65, 0) leave x 0 free for ports
     * that touch both.
     */
    private val core = at(-1, 65, 0)
    private val stone = ResourceKey(ResourceTypeId.ITEM, "minecraft:stone")
    private val diamond = ResourceKey(ResourceTypeId.ITEM, "minecraft:diamond")

    /**
     * Runs for each test instance, before any test body, so the network exists before ports are
     * placed.
     */
    init {
        world.place(core, NexusItems.storageCore.get())
        world.place(at(1, 65, 0), NexusItems.controller.get())
    }

    /**
     * Re-reads the core's block entity on each access. A test that breaks the core will therefore
     * fail on this getter rather than see a stale record.
     */
    private val record get() = (world.level.getBlockEntity(core) as StorageOwner).storageRecord()!!

    /** A chest below position, holding stacks, and a port of kind on it. */
    private fun port(position: BlockPos, kind: TransferPortKind, vararg stacks: ItemStack): TransferPortBlockEntity {
        // The chest is set at the position below first, so the port is placed onto a block it can
        // reach.
        world.level.setBlockAndUpdate(position.below(), Blocks.CHEST.defaultBlockState())
        // Stacks fill chest slots in the order given, starting at slot 0.
        stacks.forEachIndexed { slot, stack -> chest(position).setItem(slot, stack) }
        world.place(position, NexusItems.transferPorts.getValue(kind).get())
        return world.level.getBlockEntity(position) as TransferPortBlockEntity
    }

    private fun chest(position: BlockPos) = world.level.getBlockEntity(position.below()) as ChestBlockEntity

    /**
     * Counts the given item over all 27 slots of the single chest below the position.
     */
    private fun count(position: BlockPos, item: Item) = (0 until 27).sumOf { chest(position).getItem(it).let { stack -> if (stack.`is`(item)) stack.count else 0 } }

    /** Opens the port's menu as the player; the client copy is returned. */
    private fun open(position: BlockPos): TransferPortMenu {
        world.use(position)
        return world.player.client().containerMenu as TransferPortMenu
    }

    /**
     * Presses a menu button through the client game mode. The tests use 0 to toggle enabled, 1 to
     * switch between allow and deny, 2 for contents mode, and 11 to 13 for redstone modes.
     */
    private fun button(menu: TransferPortMenu, id: Int) = Minecraft.getInstance().gameMode.handleInventoryButtonClick(menu.containerId, id)

    /**
     * Clicks a menu slot as the client player. The default is a left PICKUP click, button 1 is a
     * right click, and QUICK_MOVE is a shift-click.
     */
    private fun click(menu: TransferPortMenu, slot: Int, button: Int = 0, type: ClickType = ClickType.PICKUP) =
        Minecraft.getInstance().gameMode.handleInventoryMouseClick(menu.containerId, slot, button, type, world.player.client())

    @Test
    fun `an export port fills its chest from storage and an import port empties its chest into storage, a stack a tick`() {
        // Storage starts with 100 stone for the export port to draw from.
        record.apply(mapOf(stone to 100L))
        val export = at(0, 65, 0)
        val import = at(0, 65, -1)
        port(export, TransferPortKind.EXPORT)
        port(import, TransferPortKind.IMPORT, ItemStack(Items.DIAMOND, 10))
        // Allow lists start empty, so each port is set to deny nothing.
        button(open(export), 1)
        button(open(import), 1)

        // One tick moves one stack per port. Export takes 64 stone out of storage, and import
        // stores all 10 diamonds.
        world.tick()
        assertEquals(64, count(export, Items.STONE))
        assertEquals(0, count(import, Items.DIAMOND))
        // 100 − 64 leaves 36 stone, with the 10 diamonds now added.
        assertEquals(mapOf(stone to 36L, diamond to 10L), record.stored())
        world.tick()
        // The second tick moves the remaining 36, so the export chest holds 100.
        assertEquals(100, count(export, Items.STONE))
        assertEquals("transferring", (world.level.getBlockEntity(export) as TransferPortBlockEntity).diagnostic)
    }

    @Test
    fun `filter slots are set by click, shift-click and a ghost drop on the current revision, cleared by right-click, and allow or deny`() {
        val position = at(0, 65, 0)
        // The import chest holds 5 stone, 3 diamonds and 2 buckets, which are used to see which
        // ones pass the filters.
        val port = port(position, TransferPortKind.IMPORT, ItemStack(Items.STONE, 5), ItemStack(Items.DIAMOND, 3), ItemStack(Items.BUCKET, 2))
        // Menu slot 38 maps to inventory slot 2 and menu slot 39 to inventory slot 3, going by the
        // clicks below.
        world.player.inventory.setItem(2, ItemStack(Items.STONE, 8))
        world.player.inventory.setItem(3, ItemStack(Items.DIAMOND))
        val menu = open(position)
        world.tick()
        // No filter is set yet and the allow list is empty, so the port reports filter_required
        // instead of moving anything.
        assertEquals("filter_required", port.diagnostic)

        // Picking up the 8 stone, clicking filter slot 0 and putting the stone back sets a ghost
        // filter. The inventory count stays 8, so nothing was used.
        click(menu, 38)
        click(menu, 0)
        click(menu, 38)
        assertEquals(stone, port.filterKey(0))
        assertEquals(8, world.player.inventory.getItem(2).count)
        // A right click clears filter slot 0 again.
        click(menu, 0, button = 1)
        // Shift-clicking the diamond in menu slot 39 fills the first empty filter slot, which is
        // slot 0 according to the list checked below, and leaves the diamond in the inventory.
        click(menu, 39, type = ClickType.QUICK_MOVE)
        assertEquals(1, world.player.inventory.getItem(3).count)
        // Only the first payload is one revision behind. It is ignored, and slot 4 stays empty,
        // while the second, on the current revision, sets slot 2.
        PacketDistributor.sendToServer(TransferFilterPayload(menu.containerId, menu.session, menu.revision - 1, 4, stone))
        PacketDistributor.sendToServer(TransferFilterPayload(menu.containerId, menu.session, menu.revision, 2, stone))
        assertEquals(listOf(diamond, null, stone, null, null), (0..4).map(port::filterKey))

        world.tick()
        // The allow list has diamond and stone, so those are imported and the 2 buckets stay in
        // the chest.
        assertEquals(mapOf(stone to 5L, diamond to 3L), record.stored())
        assertEquals(2, count(position, Items.BUCKET))
        // Button 1 switches to deny, so the buckets, which are not listed, are imported on the
        // next tick.
        button(menu, 1)
        world.tick()
        assertEquals(0, count(position, Items.BUCKET))
    }

    @Test
    fun `a disabled port and a closed redstone mode wait, and contents mode filters the fluid a bucket holds`() {
        // Storage holds 1,000 stone, more than this test ever moves.
        record.apply(mapOf(stone to 1_000L))
        val position = at(0, 65, 0)
        val port = port(position, TransferPortKind.EXPORT)
        val menu = open(position)
        button(menu, 1)
        // Runs one tick and returns the stone count in the chest, which only goes up, by 64 for
        // each tick that moves.
        fun moved(): Int = world.tick().let { count(position, Items.STONE) }

        // Button 0 disables the port, and the client menu shows enabled false with status
        // "disabled".
        button(menu, 0)
        assertEquals(0, moved())
        assertEquals(listOf(false, "disabled"), listOf(menu.enabled, menu.status))
        button(menu, 0)
        // Button 0 again re-enables the port. Button 11 then sets a mode in which nothing moves
        // without power, and the port reports waiting_redstone.
        button(menu, 11)
        assertEquals(0, moved())
        assertEquals("waiting_redstone", port.diagnostic)
        // A redstone block above the port powers it: 64 moves, and the client menu shows
        // redstonePowered.
        world.level.setBlockAndUpdate(position.above(), Blocks.REDSTONE_BLOCK.defaultBlockState())
        assertEquals(64, moved())
        assertEquals(true, menu.redstonePowered)
        // In mode 12 nothing moves while powered. Once the redstone block is removed, the next
        // tick moves 64 more, to 128.
        button(menu, 12)
        assertEquals(64, moved())
        world.level.removeBlock(position.above(), false)
        assertEquals(128, moved())
        // In mode 13 nothing moves while unpowered either.
        button(menu, 13)
        assertEquals(128, moved())
        // A pulse between two ticks still opens a HIGH port once.
        button(menu, 11)
        world.level.setBlockAndUpdate(position.above(), Blocks.REDSTONE_BLOCK.defaultBlockState())
        world.level.removeBlock(position.above(), false)
        // The pulse falls between ticks, yet the first tick moves one stack, to 192, and the
        // second moves nothing.
        assertEquals(listOf(192, 192), listOf(moved(), moved()))

        world.player.inventory.setItem(2, ItemStack(Items.WATER_BUCKET))
        world.player.inventory.setItem(3, ItemStack(Items.BUCKET))
        // Slot 5 is set from the carried water bucket as an item. Button 2 turns on contents mode,
        // so slot 6 is set to the water fluid.
        click(menu, 38)
        click(menu, 5)
        button(menu, 2)
        click(menu, 6)
        click(menu, 38)
        // The empty bucket is picked up and clicked on slot 7. It holds no fluid, so in contents
        // mode slot 7 stays empty and the port reports empty_container.
        click(menu, 39)
        click(menu, 7)
        assertEquals(listOf(ResourceKey(ResourceTypeId.ITEM, "minecraft:water_bucket"), ResourceKey(ResourceTypeId.FLUID, "minecraft:water"), null), (5..7).map(port::filterKey))
        assertEquals("empty_container", port.diagnostic)
    }

    @Test
    fun `the client copy shows the filters the server sent`() {
        val position = at(0, 65, 0)
        port(position, TransferPortKind.IMPORT)
        val menu = open(position)
        world.tick()
        // Filter slot 8 is set on the server with the current revision, and the client copy must
        // pick it up.
        PacketDistributor.sendToServer(TransferFilterPayload(menu.containerId, menu.session, menu.revision, 8, diamond))
        // The client menu's key list has nine entries; only the ninth is set.
        assertEquals(List(8) { null } + diamond, menu.filterKeys)
        // The client also shows the filter as a diamond in menu slot 8.
        assertEquals(Items.DIAMOND, menu.getSlot(8).item.item)
    }

    @Test
    fun `the port tells what it waits for, a block it can reach, something to move, room, storage and a controller`() {
        val position = at(0, 65, 0)
        // The port is placed with nothing below it, so the first status is unsupported_storage.
        world.place(position, NexusItems.transferPorts.getValue(TransferPortKind.EXPORT).get())
        val port = world.level.getBlockEntity(position) as TransferPortBlockEntity
        // Switched to deny nothing, so only the reachable block, the contents and storage decide
        // the status.
        button(open(position), 1)
        fun status() = world.tick().let { port.diagnostic }

        assertEquals("unsupported_storage", status())
        world.level.setBlockAndUpdate(position.below(), Blocks.CHEST.defaultBlockState())
        assertEquals("idle", status())
        (0 until 27).forEach { chest(position).setItem(it, ItemStack(Items.DIAMOND, 64)) }
        // The chest is full of diamonds and storage holds 1 stone, so there is something to export
        // but no room for it: waiting_space.
        record.apply(mapOf(stone to 1L))
        assertEquals("waiting_space", status())
        // Breaking the storage core gives no_storage. Breaking the controller afterwards gives
        // offline.
        world.breakBlock(core)
        assertEquals("no_storage", status())
        world.breakBlock(at(1, 65, 0))
        assertEquals("offline", status())
    }

    @Test
    fun `the configuration is saved with its chunk and read back`() {
        val position = at(0, 65, 0)
        port(position, TransferPortKind.EXPORT)
        val menu = open(position)
        // Deny mode and the mode set by button 11 are stored together with a filter in slot 4.
        listOf(1, 11).forEach { button(menu, it) }
        PacketDistributor.sendToServer(TransferFilterPayload(menu.containerId, menu.session, menu.revision, 4, diamond))

        // Unloading and reloading the chunk makes a new block entity that reads its saved state.
        world.level.unloadChunk(ChunkPos(position))
        world.level.loadChunk(ChunkPos(position))
        val port = world.level.getBlockEntity(position) as TransferPortBlockEntity
        // The three changes above leave configurationRevision at 3. It is restored with the
        // enabled flag, excluding, HIGH as the redstone mode, and the diamond in slot 4.
        assertEquals(listOf(true, true, PortRedstoneMode.HIGH, diamond, 3L), listOf(port.enabled, port.excluding, port.redstoneMode, port.filterKey(4), port.configurationRevision))
    }
}

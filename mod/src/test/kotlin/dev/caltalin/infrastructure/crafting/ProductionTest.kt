/*
 * Runs crafting end to end in a test world built on a terminal fixture with a network, a creative
 * energy source, items put straight into the storage core's record, and machines installed in the
 * server, in a capability storage or behind an external interface. Tests drive the terminal with
 * actions such as PREVIEW and CONFIRM, tick the world, and read the network's free resources back
 * by item id. Helpers set up the furnace behind an interface, confirm a preview and read what a
 * crash would leave on disk. Other cases cover job listing, priority, cancelling, restart,
 * protection of busy blocks, machine settings, technology stages and operator recovery.
 */
package dev.caltalin.infrastructure.crafting

import dev.caltalin.TestWorld
import dev.caltalin.TestWorld.Companion.at
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.production.ProductionStrategy
import dev.caltalin.infrastructure.block.ExternalInterfaceBlockEntity
import dev.caltalin.infrastructure.block.StorageCoreBlockEntity
import dev.caltalin.infrastructure.machine.NativePhysicalMachine
import dev.caltalin.infrastructure.menu.TerminalFixture
import dev.caltalin.infrastructure.network.TerminalAction
import dev.caltalin.infrastructure.network.WorldStorageAccess
import dev.caltalin.infrastructure.transfer.OwnerChunkPersistence
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.registry.NexusBlocks
import dev.caltalin.infrastructure.registry.NexusItems
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import net.minecraft.core.Direction
import net.minecraft.nbt.CompoundTag
import net.minecraft.server.MinecraftServer
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity
import net.neoforged.neoforge.common.NeoForge
import net.neoforged.neoforge.event.level.ExplosionEvent

/** A network with a controller fed by a creative source, a storage core, a server and a terminal. */
class ProductionTest {
    /**
     * The source is placed as the fixture is made, so every test has energy.
     */
    private val fixture = TerminalFixture().apply { world.place(at(-1, 64, 0), NexusItems.creativeEnergySource.get()) }
    private val world = fixture.world
    /**
     * Turns an item stack into the resource key the storage record uses.
     */
    private val codec = ItemResourceCodec(world.level.registryAccess())

    /**
     * Puts count of item into the core's record directly, not through the terminal.
     */
    private fun stock(item: Item, count: Long) = (world.level.getBlockEntity(fixture.core) as StorageCoreBlockEntity).storageRecord()!!
        .apply(mapOf(codec.key(ItemStack(item)) to count))

    /** What the network has free, by item id. */
    private fun available(world: TestWorld = this.world) = WorldStorageAccess(world.level, fixture.terminal).resolve().resources!!.available().mapKeys { it.key.id }

    /** Puts stack on the cursor of the open terminal. */
    private fun carry(stack: ItemStack) {
        // Clicking the slot the stack was put in picks it up onto the cursor.
        fixture.give(9, stack)
        fixture.click(9)
    }

    private val furnace = at(2, 64, -2)

    /** A fuelled furnace behind an external interface in MACHINE mode. */
    private fun furnaceBehindInterface(): AbstractFurnaceBlockEntity {
        // Set in place directly, not placed by the player.
        world.level.setBlockAndUpdate(furnace, Blocks.FURNACE.defaultBlockState())
        (world.level.getBlockEntity(furnace) as AbstractFurnaceBlockEntity).setItem(1, ItemStack(Items.COAL))
        // Using the interface item on that spot, facing SOUTH, places the interface next to the
        // furnace.
        world.use(at(2, 64, -1), ItemStack(NexusItems.externalInterface.get()), Direction.SOUTH)
        (world.level.getBlockEntity(at(2, 64, -1)) as ExternalInterfaceBlockEntity).cycleMode()
        // One raw iron for the one smelt.
        stock(Items.RAW_IRON, 1)
        // With an empty cursor no furnace goes into the server, so smelting can only happen in the
        // furnace behind the interface.
        openCrafting(ItemStack.EMPTY)
        return world.level.getBlockEntity(furnace) as AbstractFurnaceBlockEntity
    }

    /** What a crash leaves: the furnace's slots and the network's storage as last written to disk. */
    private fun onDisk(): Pair<List<String>, Map<String, Long>> {
        // The interface shares the furnace's chunk, so block entities are told apart by z; 10 is
        // the NBT compound tag type.
        val entity = OwnerChunkPersistence.read(world.level, furnace)!!.getList("block_entities", 10).map { it as CompoundTag }.single { it.getInt("z") == furnace.z }
        // A server object over the world folder reads the saved claims, not the live ones.
        val data = CoreStorageData.get(MinecraftServer(world.folder))
        // Storage comes from core claims and from cores held in hardware claims, keyed by item id.
        return entity.getList("Items", 10).map { (it as CompoundTag).getString("id") } to
            (data.coreClaims.all + data.hardware.claims.all.mapNotNull { it.core }).flatMap { it.stored().entries }.associate { it.key.id to it.value }
    }

    /** Starts smelting one raw iron in the furnace behind the interface. */
    private fun smelt(): AbstractFurnaceBlockEntity = furnaceBehindInterface().also {
        // Confirms a single iron ingot.
        confirm()
    }

    /** Previews row (quantity of it) in CRAFTING and confirms the preview. */
    private fun confirm(row: Int = 0, quantity: Int = 1) {
        fixture.send(TerminalAction.PREVIEW, row, quantity = quantity)
        // CONFIRM hands back the token of the preview the client just received.
        fixture.send(TerminalAction.CONFIRM, token = fixture.client.preview!!.token)
    }

    private fun openCrafting(machine: ItemStack = ItemStack(Items.FURNACE)) {
        // Installs whatever is on the cursor as the server's machine, switches to CRAFTING and
        // ticks once before any rows are read.
        fixture.open()
        carry(machine)
        fixture.send(TerminalAction.INSTALL_MACHINE)
        fixture.send(TerminalAction.CRAFTING)
        world.tick()
    }

    @Test
    fun `a furnace installed in the server smelts the product asked for into storage, from the ingredients`() {
        stock(Items.RAW_IRON, 4)
        openCrafting()
        // Each row shows a description id and a count, 0 here.
        assertEquals(listOf("item.minecraft.iron_ingot 0"), fixture.rows())
        fixture.send(TerminalAction.PREVIEW, quantity = 3, strategy = ProductionStrategy.FAST)
        val preview = fixture.client.preview!!
        // One step line and one consumption line.
        assertEquals(listOf("gui.nexus_storage.plan.step", "gui.nexus_storage.plan.consumes"), preview.lines.map { it.string })
        fixture.send(TerminalAction.CONFIRM, token = preview.token)
        world.tick(70)
        // 4 raw iron less the 3 smelted leaves 1, beside the 3 ingots.
        assertEquals(mapOf("minecraft:raw_iron" to 1L, "minecraft:iron_ingot" to 3L), available())
    }

    @Test
    fun `craftable answers the most the network can make`() {
        stock(Items.RAW_IRON, 4)
        openCrafting()
        fixture.send(TerminalAction.CRAFTABLE)
        // 4 raw iron at one ingot each makes 4 the most.
        assertEquals(4, fixture.client.preview!!.suggestedQuantity)
    }

    @Test
    fun `the JOBS mode lists, filters, prioritizes, inspects and cancels a job, whose reserved ingredients come back`() {
        stock(Items.RAW_IRON, 4)
        openCrafting()
        confirm(quantity = 4)
        val job = fixture.client.displayedRows.getValue(0).job!!
        // Reserved ingredients leave the available map entirely, not at 0.
        assertEquals(null, available()["minecraft:raw_iron"])
        // quantity carries the new priority.
        fixture.send(TerminalAction.JOB_PRIORITY, token = job, quantity = 5)
        assertEquals(5, fixture.client.preview!!.job!!.priority)
        fixture.send(TerminalAction.INSPECT_JOB, token = job)
        assertEquals(listOf("gui.nexus_storage.plan.step", "gui.nexus_storage.plan.consumes"), fixture.client.preview!!.job!!.plan.map { it.string })
        // The job's plan comes a page at a time under the job's id, with which the job screen pages on.
        fixture.send(TerminalAction.JOB_PLAN, token = job)
        // The page reply carries the job as its token, both plan lines, and is marked
        // informational.
        assertEquals(listOf(job, 2, true), fixture.client.preview!!.let { listOf(it.token, it.lines.size, it.informational) })
        fixture.send(TerminalAction.CANCEL, token = job)
        world.tick()
        // Cancelling gives back all 4 reserved raw iron.
        assertEquals(4L, available()["minecraft:raw_iron"])
        // The current filter hides the cancelled job.
        assertEquals(emptyList(), fixture.rows())
        fixture.send(TerminalAction.FILTER)
        // Two FILTER presses move on to a filter that lists the cancelled job.
        fixture.send(TerminalAction.FILTER)
        assertEquals("CANCELLED", fixture.client.displayedRows.getValue(0).jobState)
    }

    @Test
    fun `a furnace a sneaking player installs in a capability storage runs the operations`() {
        stock(Items.RAW_IRON, 1)
        world.place(at(2, 64, -1), NexusItems.capabilityStorage.get())
        // Sneaking while using the furnace on the capability storage installs it there instead of
        // placing it.
        world.use(at(2, 64, -1), ItemStack(Items.FURNACE), sneaking = true)
        openCrafting(ItemStack.EMPTY)
        confirm()
        world.tick(25)
        // The one raw iron is used up, leaving only the ingot.
        assertEquals(mapOf("minecraft:iron_ingot" to 1L), available())
    }

    @Test
    fun `an assembler with its module installed from the cursor makes circuits`() {
        stock(Items.IRON_INGOT, 2)
        val assembler = at(2, 64, -1)
        world.place(assembler, NexusItems.industrial.getValue("assembler").get(), Direction.SOUTH)
        // Placed facing SOUTH, the assembler also fills the cell east of it.
        assertEquals(NexusBlocks.industrial.getValue("assembler").get(), world.level.getBlockState(at(3, 64, -1)).block)
        // Opens the terminal on the assembler, where the module is installed from the cursor.
        fixture.open(assembler)
        carry(ItemStack(NexusItems.modules.getValue("assembler_module").get()))
        fixture.send(TerminalAction.INSTALL_MODULE)
        assertEquals("item.nexus_storage.assembler_module", fixture.client.device!!.module!!.installed.item.descriptionId)
        openCrafting(ItemStack.EMPTY)
        confirm()
        world.tick(25)
        // Both ingots go into the one circuit.
        assertEquals(mapOf("nexus_storage:circuit" to 1L), available())
    }

    @Test
    fun `a crafting table installed in the server crafts a crafting table from a log, through planks`() {
        stock(Items.OAK_LOG, 1)
        openCrafting(ItemStack(Items.CRAFTING_TABLE))
        // The table and the planks it needs are both listed as rows.
        assertEquals(listOf("block.minecraft.crafting_table 0", "block.minecraft.oak_planks 0"), fixture.rows())
        confirm()
        world.tick(50)
        // The single log is used up, through planks into the table, with nothing left.
        assertEquals(mapOf("minecraft:crafting_table" to 1L), available())
    }

    @Test
    fun `a recipe put into the world's datapacks is listed after reload and made`() {
        stock(Items.OAK_LOG, 2)
        openCrafting(ItemStack(Items.CRAFTING_TABLE))
        // Placed under the world's datapacks folder in the data/<namespace>/recipe layout.
        val recipe = Files.createDirectories(world.folder.resolve("datapacks/gems/data/gems/recipe")).resolve("diamond.json")
        Files.writeString(recipe, """{"type": "minecraft:crafting_shapeless", "ingredients": [{"item": "minecraft:oak_log"}, {"item": "minecraft:oak_log"}], "result": {"id": "minecraft:diamond"}}""")
        // reload reads the datapacks again, and the ticks pass before the rows are read.
        world.server.commands.dispatcher.execute("reload", world.server.createCommandSourceStack())
        world.tick(10)
        assertEquals(listOf("block.minecraft.crafting_table 0", "block.minecraft.oak_planks 0", "item.minecraft.diamond 0"), fixture.rows())
        // The rows keep that order, so the diamond is row 2.
        confirm(row = 2)
        world.tick(25)
        // Both logs go into the one diamond.
        assertEquals(mapOf("minecraft:diamond" to 1L), available())
    }

    @Test
    fun `a furnace behind an external interface smelts, its input and output on disk at every step`() {
        val entity = smelt()
        // Right after confirming, the saved furnace already holds the raw iron and coal, and
        // storage on disk has none.
        assertEquals(listOf("minecraft:raw_iron", "minecraft:coal") to emptyMap(), onDisk())
        world.tick(205)
        // After smelting, the saved furnace is empty and the ingot is saved in storage.
        assertEquals(emptyList<String>() to mapOf("minecraft:iron_ingot" to 1L), onDisk())
        assertEquals(mapOf("minecraft:iron_ingot" to 1L), available())
        // The furnace is empty too: its ingot taken out and its coal burned.
        assertEquals(true, entity.isEmpty)
    }

    @Test
    fun `a furnace job survives a restart mid-smelting, then completes, the ingredients consumed once`() {
        stock(Items.RAW_IRON, 1)
        furnaceBehindInterface()
        // The raw iron stocked here and the one furnaceBehindInterface adds make two, enough for
        // two ingots.
        confirm(quantity = 2)
        val job = fixture.client.displayedRows.getValue(0).job
        // Fifty ticks leave the first smelt unfinished when the world restarts.
        world.tick(50)
        // The job's plan lines, as the job screen shows them and its Plan button pages them.
        val plan = { terminal: TerminalFixture ->
            terminal.send(TerminalAction.INSPECT_JOB, token = job)
            val lines = terminal.client.preview!!.job!!.plan
            terminal.send(TerminalAction.JOB_PLAN, token = job)
            terminal.client.preview!!.let { listOf(lines, it.token, it.lines, it.part) }
        }
        val before = plan(fixture)
        assertEquals(2, (before[0] as List<*>).size)
        // The fixture is rebuilt on the restarted world, ticked once, then opened in JOBS mode.
        val restarted = TerminalFixture(world.restart(), built = true).apply { world.tick(); open(); send(TerminalAction.JOBS) }
        assertEquals(job to "RUNNING", restarted.client.displayedRows.getValue(0).let { it.job to it.jobState })
        // The inspected plan and its page read the same after the restart.
        assertEquals(before, plan(restarted))
        restarted.world.tick(420)
        // Exactly two ingots and no raw iron left show each ingredient was used once.
        assertEquals(mapOf("minecraft:iron_ingot" to 2L), available(restarted.world))
        // The furnace is no longer held by an operation once the job is done.
        assertFalse(NativePhysicalMachine.ownsOperation(restarted.world.level.getBlockEntity(furnace)))
    }

    @Test
    fun `a furnace at work and a controller with jobs refuse breaking, item use and explosions`() {
        smelt()
        // breakBlock returns false when the break is refused.
        assertFalse(world.breakBlock(furnace))
        assertFalse(world.breakBlock(at(0, 64, 0)))
        // Using a furnace item on the busy furnace places nothing above it.
        world.use(furnace, ItemStack(Items.FURNACE))
        assertTrue(world.level.getBlockState(furnace.above()).isAir)
        // Mutable, because the explosion event's handlers take protected positions out of it.
        val blast = mutableListOf(furnace, at(5, 64, 5))
        NeoForge.EVENT_BUS.post(ExplosionEvent.Detonate(world.level, blast))
        assertEquals(listOf(at(5, 64, 5)), blast)
    }

    @Test
    fun `a furnace's details show its setting, which the player changes`() {
        furnaceBehindInterface()
        fixture.send(TerminalAction.MACHINES)
        // The first machine panel's identity is the token the inspect and setting actions take.
        val machine = fixture.client.displayedPanels.getValue(0).identity!!
        fixture.send(TerminalAction.INSPECT_MACHINE, token = machine)
        assertEquals("minecraft:furnace", fixture.client.preview!!.machine!!.type)
        // query names the setting and quantity the option to select.
        fixture.send(TerminalAction.MACHINE_SETTING, query = "network", quantity = 1, token = machine)
        assertEquals(listOf("network" to 1), fixture.client.preview!!.machine!!.settings.map { it.id to it.selected })
    }

    @Test
    fun `the TECHNOLOGY mode reports the stages, hand crafting reached and the assembler's missing`() {
        fixture.open()
        fixture.send(TerminalAction.TECHNOLOGY)
        val stages = fixture.client.view!!.technology
        // Only generation 1 is reached by a fresh network.
        assertEquals(listOf(1 to true, 2 to false, 3 to false), stages.map { it.generation to it.available })
        // Generation 2 lists one machine, not yet available.
        assertEquals(listOf(false), stages[1].machines.map { it.available })
    }

    @Test
    fun `an operator frees a job stuck in RECOVERY_REQUIRED after its furnace lost the input`() {
        val entity = smelt()
        // Empties the furnace's input slot, leaving the running operation without its ingredient.
        entity.setItem(0, ItemStack.EMPTY)
        // Two ticks let the job fall into RECOVERY_REQUIRED.
        world.tick(2)
        val job = fixture.client.displayedRows.getValue(0).also { assertEquals("RECOVERY_REQUIRED", it.jobState) }.job
        val source = world.server.createCommandSourceStack()
        // The recovery listing finds the one stuck job.
        assertEquals(1, world.server.commands.dispatcher.execute("nexus_storage jobs recovery", source))
        assertEquals(1, world.server.commands.dispatcher.execute("nexus_storage jobs free $job", source))
        world.tick()
        // Freeing the job also releases the furnace.
        assertFalse(NativePhysicalMachine.ownsOperation(entity))
        // After freeing, no job is left in recovery.
        assertEquals(0, world.server.commands.dispatcher.execute("nexus_storage jobs recovery", source))
    }
}

/*
 * Checks the Mekanism extension, which is discovered only when Mekanism is present at one
 * validated version. `discover` fakes Mekanism in the mod list just long enough for discovery. The
 * first test checks what the extension reports for machines and storage, and the platform adapters
 * it registers for machines, factories, fluid and chemical tanks, and tank items. The remaining
 * tests drive it through a terminal fixture: crafting with a crusher installed in a capability
 * storage, moving chemicals between an external tank and tank items, and staying off at another
 * version with a logged warning.
 */
package dev.caltalin.integration.mekanism

import dev.caltalin.TestLog
import dev.caltalin.TestWorld
import dev.caltalin.TestWorld.Companion.at
import dev.caltalin.api.NexusExtension
import dev.caltalin.api.platform.NexusFluidStorageAdapter
import dev.caltalin.api.platform.NexusParallelPhysicalItemMachine
import dev.caltalin.api.platform.NexusPhysicalItemMachineAdapter
import dev.caltalin.api.platform.NexusPlatformRegistrar
import dev.caltalin.api.platform.NexusResourceContainerAdapter
import dev.caltalin.api.platform.NexusResourceStorageAdapter
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.infrastructure.extension.NexusExtensions
import dev.caltalin.infrastructure.extension.OptionalNexusExtensions
import dev.caltalin.infrastructure.menu.TerminalFixture
import dev.caltalin.infrastructure.network.TerminalAction
import dev.caltalin.infrastructure.network.WorldStorageAccess
import dev.caltalin.infrastructure.registry.NexusItems
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertSame
import kotlin.test.assertTrue
import mekanism.api.chemical.ChemicalStack
import mekanism.api.recipes.ItemStackIngredient
import mekanism.api.recipes.ItemStackToItemStackRecipe
import mekanism.common.content.blocktype.FactoryType
import mekanism.common.item.block.ItemBlockChemicalTank
import mekanism.common.recipe.MekanismRecipeType
import mekanism.common.registries.MekanismBlocks
import mekanism.common.registries.MekanismChemicals
import mekanism.common.registries.MekanismItems
import mekanism.common.tier.FactoryTier
import mekanism.common.tile.TileEntityChemicalTank
import mekanism.common.tile.TileEntityFluidTank
import mekanism.common.tile.prefab.TileEntityElectricMachine
import net.minecraft.core.Direction
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemStack
import net.neoforged.fml.ModContainer
import net.neoforged.fml.ModList

class MekanismExtensionTest {
    companion object {
        /**
         * The companion's init runs once, before any test in this class, so every test sees the
         * osmium crushing recipe in the recipe type.
         */
        init {
            // Mekanism's datapacks hold this recipe before any server starts.
            MekanismRecipeType.CRUSHING.addRecipe(ItemStackToItemStackRecipe(ResourceLocation.parse("mekanism:crushing/osmium"), ItemStackIngredient(listOf(MekanismItems.OSMIUM_INGOT), 1), ItemStack(MekanismItems.OSMIUM_DUST)))
        }
    }

    /** Discovers the optional extensions with Mekanism loaded at version, as the host would have it. */
    private fun discover(version: String): List<NexusExtension> {
        // The container is added only for the duration of the call, and `finally` removes it even
        // if discovery throws, so later tests never see Mekanism in the mod list.
        ModList.get().add(ModContainer("mekanism", version))
        try { return OptionalNexusExtensions.discover() } finally { ModList.get().remove("mekanism") }
    }

    @Test
    fun `with Mekanism 10_7_19 the adapter registers its machines, factories, tanks and chemicals`() {
        val world = TestWorld()
        val level = world.level
        // `single` fails if discovery yields anything other than exactly one extension at the
        // validated version.
        val mekanism = discover("10.7.19").single() as MekanismExtension
        val registry = NexusExtensions.Registry(listOf(mekanism))
        fun item(id: String) = ResourceKey(ResourceTypeId.ITEM, id)
        // A fresh UUID is passed for each lookup, so the answers depend only on the block id.
        assertEquals(setOf(MekanismExtension.CRUSHING), registry.machine(UUID.randomUUID(), item("mekanism:crusher"))?.capabilities)
        // An elite crushing factory reports a parallelism of 7 lanes, while the basic factory
        // below reports 3.
        assertEquals(7, registry.machine(UUID.randomUUID(), item("mekanism:elite_crushing_factory"))?.parallelism)
        assertEquals(256_000L, registry.storageCapacities()[MekanismChemicalResource.id])

        val machines = mutableMapOf<String, NexusPhysicalItemMachineAdapter>()
        var fluid: NexusFluidStorageAdapter? = null
        var chemicals: NexusResourceStorageAdapter? = null
        var containers: NexusResourceContainerAdapter? = null
        // The registrar stub keeps the last adapter of each kind, and it keys machine adapters by
        // id because the extension registers more than one of them.
        mekanism.registerPlatform(object : NexusPlatformRegistrar {
            override fun resourceContainerAdapter(id: String, adapter: NexusResourceContainerAdapter) { containers = adapter }
            override fun resourceStorageAdapter(id: String, adapter: NexusResourceStorageAdapter) { chemicals = adapter }
            override fun fluidStorageAdapter(id: String, adapter: NexusFluidStorageAdapter) { fluid = adapter }
            override fun physicalItemMachineAdapter(id: String, adapter: NexusPhysicalItemMachineAdapter) { machines[id] = adapter }
        })
        // The blocks go into a row at x = 0..3 in list order: crusher, basic enriching factory,
        // fluid tank, chemical tank. The lookups below rely on that order.
        listOf(MekanismBlocks.CRUSHER, MekanismBlocks.getFactory(FactoryTier.BASIC, FactoryType.ENRICHING), MekanismBlocks.BASIC_FLUID_TANK, MekanismBlocks.BASIC_CHEMICAL_TANK)
            .forEachIndexed { x, block -> level.setBlockAndUpdate(at(x, 64, 3), block.defaultBlockState()) }

        // The factories adapter resolves the block at x=1 as a parallel machine whose lanes each
        // carry one machine's capabilities.
        val factory = machines.getValue("nexus_storage:mekanism_factories").resolve(level, at(1, 64, 3)) as NexusParallelPhysicalItemMachine
        assertEquals(3, factory.parallelism)
        // `lane(2)` is the third of the three lanes, and it carries the enrichment chamber's
        // capability.
        assertEquals(setOf(MekanismExtension.PHYSICAL_MACHINES.getValue("mekanism:enrichment_chamber")), factory.lane(2).capabilities)
        // `assertSame` shows that the fluid adapter returns the tank's own fluid tank, not a copy.
        assertSame((level.getBlockEntity(at(2, 64, 3)) as TileEntityFluidTank).fluidTank, fluid!!.resolve(level, at(2, 64, 3), Direction.UP))
        (level.getBlockEntity(at(3, 64, 3)) as TileEntityChemicalTank).chemicalTank.stack = ChemicalStack(MekanismChemicals.HYDROGEN, 1_000)
        // 1,000 of hydrogen put in the placed tank comes back as 1,000 under the chemical resource
        // type, keyed by the chemical's id.
        assertEquals(mapOf(ResourceKey(MekanismChemicalResource.id, "mekanism:hydrogen") to 1_000L), chemicals!!.resolve(level, at(3, 64, 3), Direction.UP)?.contents())
        val tank = ItemStack(MekanismBlocks.BASIC_CHEMICAL_TANK).apply { set(ItemBlockChemicalTank.CHEMICAL, ChemicalStack(MekanismChemicals.HYDROGEN, 5)) }
        // The container adapter reads the amount from the tank item's chemical component, so an
        // item holding 5 reports 5.
        assertEquals(mapOf(ResourceKey(MekanismChemicalResource.id, "mekanism:hydrogen") to 5L), containers!!.resolve(tank)?.contents())

        // The placed crusher runs a crushing recipe as a physical machine.
        val crusher = machines.getValue("nexus_storage:mekanism_items").resolve(level, at(0, 64, 3))!!
        // The recipe matches on id together with one ingot in and one dust out.
        assertTrue(crusher.matchesRecipe(ProductionRecipeId("mekanism:crushing/osmium"), mapOf(item("mekanism:ingot_osmium") to 1L), mapOf(item("mekanism:dust_osmium") to 1L)))
        (crusher.entity as TileEntityElectricMachine).energy = 1_000_000
        // An empty remainder from a non-simulated insert means the crusher accepted the whole
        // ingot.
        assertTrue(crusher.insertInput(ItemStack(MekanismItems.OSMIUM_INGOT), false).isEmpty)
        // Two hundred ticks give the crusher time to finish one operation, leaving exactly one
        // dust to extract.
        world.tick(200)
        assertEquals(1, crusher.extractOutput(64, false).count)
    }

    @Test
    fun `a crusher a sneaking player installs in a capability storage crushes what the terminal asks for`() {
        // A creative energy source next to the fixture keeps the network powered for the crusher.
        val fixture = TerminalFixture().apply { world.place(at(-1, 64, 0), NexusItems.creativeEnergySource.get()) }
        val world = fixture.world
        world.place(at(2, 64, -1), NexusItems.capabilityStorage.get())
        // A sneaking use with the crusher item installs it in the capability storage as a machine,
        // without placing it as a block.
        world.use(at(2, 64, -1), ItemStack(MekanismBlocks.CRUSHER), sneaking = true)
        fixture.open()
        fixture.deposit(ItemStack(MekanismItems.OSMIUM_INGOT))
        // After the crafting view is selected, row 0 shows osmium dust, which is the crusher's
        // recipe offered from the deposited ingot.
        fixture.send(TerminalAction.CRAFTING)
        assertEquals(MekanismItems.OSMIUM_DUST, fixture.client.displayedRows.getValue(0).item.item)
        fixture.send(TerminalAction.PREVIEW)
        // The confirm must carry the token from the preview that the client just received.
        fixture.send(TerminalAction.CONFIRM, token = fixture.client.preview!!.token)
        world.tick(25)
        // After 25 ticks the network holds only the single dust, which shows the ingot was used
        // up.
        assertEquals(mapOf("mekanism:dust_osmium" to 1L), WorldStorageAccess(world.level, fixture.terminal).resolve().resources!!.available().mapKeys { it.key.id })
    }

    @Test
    fun `a chemical tank behind an external interface is listed under OTHER, fills a tank item and takes its chemical back`() {
        val fixture = TerminalFixture()
        val world = fixture.world
        // Without the storage core the tank is the network's only chemical store.
        world.breakBlock(fixture.core)
        world.level.setBlockAndUpdate(at(2, 64, -2), MekanismBlocks.BASIC_CHEMICAL_TANK.defaultBlockState())
        val tank = (world.level.getBlockEntity(at(2, 64, -2)) as TileEntityChemicalTank).chemicalTank.apply { stack = ChemicalStack(MekanismChemicals.HYDROGEN, 1_000) }
        // The interface is placed against the tank's side, facing south, which links the tank to
        // the network.
        world.use(at(2, 64, -1), ItemStack(NexusItems.externalInterface.get()), Direction.SOUTH)
        fixture.open()
        // Two filter presses move the view to the category that lists the chemical.
        repeat(2) { fixture.send(TerminalAction.FILTER) }
        // Each row is rendered as "name amount unit" from its visual, so a chemical row reads in
        // mB.
        fun rows() = fixture.client.displayedRows.values.map { "${it.visual?.name?.string} ${it.amount} ${it.visual?.unit}" }
        assertEquals(listOf("chemical.mekanism.hydrogen 1000 mB"), rows())

        // The empty tank item goes into slot 9, and the click picks it up as the carried stack.
        fixture.give(9, ItemStack(MekanismBlocks.BASIC_CHEMICAL_TANK))
        fixture.click(9)
        // Taking row 0 onto the carried tank moves all 1,000 from the placed tank into the item.
        fixture.send(TerminalAction.TAKE_STACK, row = 0)
        assertEquals(1_000L, fixture.client.carried.get(ItemBlockChemicalTank.CHEMICAL)?.amount)
        assertTrue(tank.stack.isEmpty)
        // Depositing pours the carried item's chemical back, which clears its component and
        // restores 1,000 in the placed tank.
        fixture.send(TerminalAction.DEPOSIT)
        assertFalse(fixture.client.carried.has(ItemBlockChemicalTank.CHEMICAL))
        assertEquals(1_000L, tank.stack.amount)
        assertEquals(listOf("chemical.mekanism.hydrogen 1000 mB"), rows())

        // The tank holding hydrogen takes no oxygen: the deposit is refused and the player keeps it.
        fixture.give(10, ItemStack(MekanismBlocks.BASIC_CHEMICAL_TANK).apply { set(ItemBlockChemicalTank.CHEMICAL, ChemicalStack(MekanismChemicals.OXYGEN, 300)) })
        // The first click puts the empty tank down in slot 9, and the second picks up the oxygen
        // tank from slot 10.
        fixture.click(9)
        fixture.click(10)
        fixture.send(TerminalAction.DEPOSIT)
        // The carried tank still holds its 300 and the listing is unchanged, so the refused
        // deposit moved nothing.
        assertEquals(300L, fixture.client.carried.get(ItemBlockChemicalTank.CHEMICAL)?.amount)
        assertEquals(listOf("chemical.mekanism.hydrogen 1000 mB"), rows())
    }

    @Test
    fun `at any other version the adapter stays off with its warning`() {
        // Version 10.7.20 differs from the validated 10.7.19 only in its last part, yet discovery
        // returns no extension.
        assertEquals(emptyList(), discover("10.7.20"))
        assertTrue("WARN Nexus Mekanism adapter disabled: version 10.7.20 has not been validated" in TestLog.lines)
    }
}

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
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals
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
    /** Discovers the optional extensions with Mekanism loaded at version, as the host would have it. */
    private fun discover(version: String): List<NexusExtension> {
        ModList.get().add(ModContainer("mekanism", version))
        try { return OptionalNexusExtensions.discover() } finally { ModList.get().remove("mekanism") }
    }

    @Test
    fun `with Mekanism 10_7_19 the adapter registers its machines, factories, tanks and chemicals`() {
        val world = TestWorld()
        val level = world.level
        MekanismRecipeType.CRUSHING.addRecipe(ItemStackToItemStackRecipe(ResourceLocation.parse("mekanism:crushing/osmium"), ItemStackIngredient(listOf(MekanismItems.OSMIUM_INGOT), 1), ItemStack(MekanismItems.OSMIUM_DUST)))
        val mekanism = discover("10.7.19").single() as MekanismExtension
        val registry = NexusExtensions.Registry(listOf(mekanism))
        fun item(id: String) = ResourceKey(ResourceTypeId.ITEM, id)
        assertEquals(setOf(MekanismExtension.CRUSHING), registry.machine(UUID.randomUUID(), item("mekanism:crusher"))?.capabilities)
        assertEquals(7, registry.machine(UUID.randomUUID(), item("mekanism:elite_crushing_factory"))?.parallelism)
        assertEquals(256_000L, registry.storageCapacities()[MekanismChemicalResource.id])

        val machines = mutableMapOf<String, NexusPhysicalItemMachineAdapter>()
        var fluid: NexusFluidStorageAdapter? = null
        var chemicals: NexusResourceStorageAdapter? = null
        var containers: NexusResourceContainerAdapter? = null
        mekanism.registerPlatform(object : NexusPlatformRegistrar {
            override fun resourceContainerAdapter(id: String, adapter: NexusResourceContainerAdapter) { containers = adapter }
            override fun resourceStorageAdapter(id: String, adapter: NexusResourceStorageAdapter) { chemicals = adapter }
            override fun fluidStorageAdapter(id: String, adapter: NexusFluidStorageAdapter) { fluid = adapter }
            override fun physicalItemMachineAdapter(id: String, adapter: NexusPhysicalItemMachineAdapter) { machines[id] = adapter }
        })
        listOf(MekanismBlocks.CRUSHER, MekanismBlocks.getFactory(FactoryTier.BASIC, FactoryType.ENRICHING), MekanismBlocks.BASIC_FLUID_TANK, MekanismBlocks.BASIC_CHEMICAL_TANK)
            .forEachIndexed { x, block -> level.setBlockAndUpdate(at(x, 64, 3), block.defaultBlockState()) }

        val factory = machines.getValue("nexus_storage:mekanism_factories").resolve(level, at(1, 64, 3)) as NexusParallelPhysicalItemMachine
        assertEquals(3, factory.parallelism)
        assertEquals(setOf(MekanismExtension.PHYSICAL_MACHINES.getValue("mekanism:enrichment_chamber")), factory.lane(2).capabilities)
        assertSame((level.getBlockEntity(at(2, 64, 3)) as TileEntityFluidTank).fluidTank, fluid!!.resolve(level, at(2, 64, 3), Direction.UP))
        (level.getBlockEntity(at(3, 64, 3)) as TileEntityChemicalTank).chemicalTank.stack = ChemicalStack(MekanismChemicals.HYDROGEN, 1_000)
        assertEquals(mapOf(ResourceKey(MekanismChemicalResource.id, "mekanism:hydrogen") to 1_000L), chemicals!!.resolve(level, at(3, 64, 3), Direction.UP)?.contents())
        val tank = ItemStack(MekanismBlocks.BASIC_CHEMICAL_TANK).apply { set(ItemBlockChemicalTank.CHEMICAL, ChemicalStack(MekanismChemicals.HYDROGEN, 5)) }
        assertEquals(mapOf(ResourceKey(MekanismChemicalResource.id, "mekanism:hydrogen") to 5L), containers!!.resolve(tank)?.contents())

        // The placed crusher runs a crushing recipe as a physical machine.
        val crusher = machines.getValue("nexus_storage:mekanism_items").resolve(level, at(0, 64, 3))!!
        assertTrue(crusher.matchesRecipe(ProductionRecipeId("mekanism:crushing/osmium"), mapOf(item("mekanism:ingot_osmium") to 1L), mapOf(item("mekanism:dust_osmium") to 1L)))
        (crusher.entity as TileEntityElectricMachine).energy = 1_000_000
        assertTrue(crusher.insertInput(ItemStack(MekanismItems.OSMIUM_INGOT), false).isEmpty)
        world.tick(200)
        assertEquals(1, crusher.extractOutput(64, false).count)
    }

    @Test
    fun `at any other version the adapter stays off with its warning`() {
        assertEquals(emptyList(), discover("10.7.20"))
        assertTrue("WARN Nexus Mekanism adapter disabled: version 10.7.20 has not been validated" in TestLog.lines)
    }
}

/*
 * Turns Mekanism's recipes into production recipe offers. bind reads them from the server and
 * caches the list, reload rereads it after a datapack sync to all players, and close drops both.
 * recipes() returns the cache, which is empty before bind and after close. Crushing, enriching and
 * smelting recipes each become two templates: one under the extension's capability and one under
 * the placed machine's physical capability. Oxidizing also becomes a template, while infusing and
 * rotary become fixed recipes.
 */
package dev.caltalin.integration.mekanism

import dev.caltalin.api.NexusRecipeSource
import dev.caltalin.api.platform.FluidResourceCodec
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.production.ProductionIngredient
import dev.caltalin.api.production.ProductionRecipe
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.production.ProductionRecipeOffer
import dev.caltalin.api.production.ProductionRecipeTemplate
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.addExact
import mekanism.api.recipes.ItemStackIngredient
import mekanism.common.recipe.MekanismRecipeType
import net.minecraft.server.MinecraftServer
import net.neoforged.neoforge.event.OnDatapackSyncEvent

/** Mekanism's recipes under the capabilities the extension registers, read from the bound server and again after a datapack reload. */
class MekanismRecipeSource : NexusRecipeSource {
    private var server: MinecraftServer? = null
    private var recipes: List<ProductionRecipeOffer> = emptyList()

    fun bind(server: MinecraftServer) {
        this.server = server
        recipes = read(server)
    }

    fun close() {
        server = null
        recipes = emptyList()
    }

    /** A reload sends the datapacks to every player at once (no single player); a joining player changes nothing. */
    fun reload(event: OnDatapackSyncEvent) {
        // A sync before bind or after close finds no server and leaves the list as it was.
        if (event.player == null) server?.let { recipes = read(it) }
    }

    override fun recipes(): Collection<ProductionRecipeOffer> = recipes

    private fun read(server: MinecraftServer): List<ProductionRecipeOffer> {
        // Recipe lookup goes through the overworld level.
        val level = server.overworld()
        val items = ItemResourceCodec(server.registryAccess())
        val fluids = FluidResourceCodec(server.registryAccess())
        val chemical = MekanismChemicalResource::key
        // An item ingredient lists every item it represents, all sharing its one amount.
        fun ingredient(input: ItemStackIngredient) = ProductionIngredient(input.representations.map(items::key).toSet(), input.amount().toLong())
        return buildList {
            listOf(
                Triple(MekanismRecipeType.CRUSHING, MekanismExtension.CRUSHING, "mekanism:crusher"),
                Triple(MekanismRecipeType.ENRICHING, MekanismExtension.ENRICHING, "mekanism:enrichment_chamber"),
                Triple(MekanismRecipeType.SMELTING, MekanismExtension.SMELTING, "mekanism:energized_smelter"),
            ).forEach { (type, capability, machine) ->
                type.getRecipes(level).forEach {
                    val inputs = listOf(ingredient(it.input()))
                    // The output amount is the result's stack count, so a recipe giving two dust
                    // maps to {dust: 2}.
                    val outputs = mapOf(items.key(it.output()) to it.output().count.toLong())
                    // The plain template keeps the recipe's id. The physical one appends
                    // /physical, so the two ids stay distinct.
                    add(ProductionRecipeTemplate(ProductionRecipeId(it.id().toString()), inputs, outputs, capability))
                    // The same recipe run by the placed machine, under its physical capability.
                    add(ProductionRecipeTemplate(ProductionRecipeId("${it.id()}/physical"), inputs, outputs, MekanismExtension.PHYSICAL_MACHINES.getValue(machine)))
                }
            }
            MekanismRecipeType.OXIDIZING.getRecipes(level).forEach {
                // Oxidizing takes an item ingredient and gives a chemical, keyed by chemical with
                // its amount.
                add(ProductionRecipeTemplate(ProductionRecipeId(it.id().toString()), listOf(ingredient(it.input())), mapOf(chemical(it.output()) to it.output().amount), MekanismExtension.OXIDIZING))
            }
            MekanismRecipeType.CHEMICAL_INFUSING.getRecipes(level).forEach {
                // Both chemical inputs are gathered with addExact into one map that keeps
                // insertion order.
                val inputs = LinkedHashMap<ResourceKey, Long>().apply {
                    addExact(chemical(it.leftInput()), it.leftInput().amount)
                    addExact(chemical(it.rightInput()), it.rightInput().amount)
                }
                add(ProductionRecipe(ProductionRecipeId(it.id().toString()), inputs, mapOf(chemical(it.output()) to it.output().amount), MekanismExtension.CHEMICAL_INFUSING))
            }
            // The condensentrator works both ways: chemical into fluid, and fluid back into chemical.
            MekanismRecipeType.ROTARY.getRecipes(level).forEach {
                // The fluid amount is widened to Long; chemical amounts are used as they are.
                val fluid = mapOf(fluids.key(it.fluid()) to it.fluid().amount.toLong())
                val gas = mapOf(chemical(it.chemical()) to it.chemical().amount)
                // One rotary recipe yields two recipes, told apart by suffixes on its id, with the
                // same amounts in each direction.
                add(ProductionRecipe(ProductionRecipeId("${it.id()}/condensentrating"), gas, fluid, MekanismExtension.ROTARY))
                add(ProductionRecipe(ProductionRecipeId("${it.id()}/decondensentrating"), fluid, gas, MekanismExtension.ROTARY))
            }
        }
    }
}

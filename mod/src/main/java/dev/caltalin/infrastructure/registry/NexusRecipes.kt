/*
 * Registers the industrial recipe type and its serializer on two deferred registers under one
 * namespace; register joins both to the bus.
 */
package dev.caltalin.infrastructure.registry

import dev.caltalin.infrastructure.recipe.IndustrialRecipe
import net.minecraft.core.registries.Registries
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.crafting.RecipeSerializer
import net.minecraft.world.item.crafting.RecipeType
import net.neoforged.bus.api.IEventBus
import net.neoforged.neoforge.registries.DeferredRegister

/** The mod's recipe type and serializer: industrial recipes, under "nexus_storage:industrial". */
object NexusRecipes {
    private val types = DeferredRegister.create(Registries.RECIPE_TYPE, "nexus_storage")
    private val serializers = DeferredRegister.create(Registries.RECIPE_SERIALIZER, "nexus_storage")

    /**
     * The location given to simple matches the registered id, so the type's toString gives that
     * id.
     */
    val industrial = types.register("industrial") { -> RecipeType.simple<IndustrialRecipe>(ResourceLocation.fromNamespaceAndPath("nexus_storage", "industrial")) }
    val industrialSerializer = serializers.register("industrial") { -> object : RecipeSerializer<IndustrialRecipe> { override fun codec() = IndustrialRecipe.CODEC } }

    fun register(bus: IEventBus) {
        // Each register needs its own join to the bus; missing one leaves its holders unresolved.
        types.register(bus)
        serializers.register(bus)
    }
}

/*
 * Builds a cached index of production recipe templates from the server's recipe manager and groups
 * it by capability for lookup. Each recipe holder, sorted by id, is translated by the industrial
 * or vanilla translator, then by the component translator, and vanilla physical equivalents are
 * added to the capability map. refresh rebuilds only when invalidate was called, the recipe
 * manager instance changed, or the configured cooking energy changed. After a rebuild it records
 * what it was built from and bumps revision. The companion reload hook reaches the catalog through
 * an overworld data attachment and marks it stale.
 */
package dev.caltalin.infrastructure.crafting

import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionRecipeTemplate
import dev.caltalin.infrastructure.config.NexusServerConfig
import dev.caltalin.infrastructure.recipe.IndustrialRecipe
import dev.caltalin.infrastructure.recipe.IndustrialRecipeTranslator
import dev.caltalin.infrastructure.registry.NexusAttachments
import net.minecraft.server.MinecraftServer
import net.minecraft.world.item.crafting.RecipeManager
import net.neoforged.neoforge.event.OnDatapackSyncEvent
import org.slf4j.LoggerFactory

/**
 * The live recipe index. Rebuilt on refresh when it has been invalidated, when
 * the recipe manager has changed, or when the configured cooking energy differs.
 */
class WorldRecipeCatalog {
    private var manager: RecipeManager? = null
    /**
     * The cooking energy of the last build, compared in refresh along with the manager's identity.
     */
    private var cost: Long = -1
    private var dirty = true
    private var entries: List<ProductionRecipeTemplate> = emptyList()
    private var physicalEntries: List<ProductionRecipeTemplate> = emptyList()
    private var byCapability: Map<ProductionCapabilityId, List<ProductionRecipeTemplate>> = emptyMap()
    /**
     * Goes up by one on each rebuild, so callers can compare values to notice a new index;
     * incrementExact throws instead of wrapping at Long.MAX_VALUE.
     */
    var revision: Long = 0
        private set

    fun invalidate() {
        dirty = true
    }

    fun refresh(server: MinecraftServer) {
        val energy = NexusServerConfig.vanillaCookingEnergy.get()
        // The manager is compared by reference, so a new RecipeManager object forces a rebuild
        // even if its recipes are identical.
        if (!dirty && manager === server.recipeManager && cost == energy) return
        val start = System.nanoTime()
        val cache = RecipeIngredientCache.open(server, "vanilla", "energy=$energy/industry=1", VanillaRecipeTranslator::class.java)
        val translator = VanillaRecipeTranslator(server.overworld(), energy, cache)
        // Sorted by id so the catalogue does not depend on datapack load order.
        val holders = server.recipeManager.recipes.sortedBy { it.id() }
        val industry = IndustrialRecipeTranslator(server.overworld(), cache)
        entries =
            buildList {
                holders.forEach { holder ->
                    when (val recipe = holder.value()) {
                        is IndustrialRecipe ->
                            industry.translate(
                                holder.id().toString(),
                                recipe,
                            )?.let(::add)
                        else ->
                            translator.translate(holder)?.let(::add)
                    }
                }
            }
        // Taken before component entries are appended, so the log line below can separate direct
        // translations from component ones.
        val translatedCount = entries.size
        // Component recipes, one list per recipe holder.
        val components = ComponentRecipeTranslator(server.overworld())
        // One list per holder, possibly empty, in the same order as holders.
        val componentRecipes = holders.map(components::translate)
        entries = entries + componentRecipes.flatten()
        // Physical equivalents, indexed by capability alongside the other entries.
        physicalEntries = holders.mapNotNull(translator::physical)
        // groupBy keeps encounter order, so within a capability the direct and component entries
        // come first in holder-id order, then physical ones.
        byCapability = (entries + physicalEntries).groupBy { it.capability }
        cache.save()
        // Bookkeeping is written only after the build succeeds; if a translator throws, dirty and
        // manager are unchanged and the next refresh tries again.
        manager = server.recipeManager
        cost = energy
        dirty = false
        revision = Math.incrementExact(revision)
        LoggerFactory.getLogger(WorldRecipeCatalog::class.java).info(
            "Nexus recipe catalogue revision {}: {} supported recipes, {} require a different adapter",
            revision,
            entries.size,
            holders.size - translatedCount - componentRecipes.count { it.isNotEmpty() },
        )
        LoggerFactory.getLogger(WorldRecipeCatalog::class.java).info(
            "Nexus recipe discovery: {} cached ingredient sets reused in {} ms",
            cache.hits,
            (System.nanoTime() - start) / 1_000_000,
        )
    }

    /**
     * Capabilities are visited in value order so the output does not depend on set iteration; an
     * unknown capability contributes nothing and an empty set yields an empty list.
     */
    fun recipes(capabilities: Set<ProductionCapabilityId>): List<ProductionRecipeTemplate> =
        capabilities.sortedBy(ProductionCapabilityId::value).flatMap { byCapability[it].orEmpty() }

    companion object {
        /** A /reload (not a player resync) invalidates the index. */
        fun reload(event: OnDatapackSyncEvent) {
            // Only marks the catalog stale; the rebuild happens on the next refresh call.
            if (event.player == null) event.playerList.server.overworld().getData(NexusAttachments.recipesCatalog).invalidate()
        }
    }
}

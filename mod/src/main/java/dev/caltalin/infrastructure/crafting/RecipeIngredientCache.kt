/*
 * Keeps, for one named recipe source, the ingredient lists derived from the server's recipes, so a
 * later start can reuse them instead of discovering them again. open builds an instance that has
 * no file when the config disables persistence or fingerprinting fails; otherwise read loads the
 * world's cache file, keeping its entries only when the stored version and fingerprint match.
 * ingredients answers lookups from the shared entries map and stores new results within count and
 * size limits. save writes the map back only after an entry was added. The fingerprint covers
 * mods, the bytes of key classes, every recipe and every registry tag, so a change to any of these
 * discards the stored entries.
 */
package dev.caltalin.infrastructure.crafting

import com.mojang.serialization.JsonOps
import dev.caltalin.api.platform.CanonicalComponents
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.production.ProductionIngredient
import dev.caltalin.infrastructure.config.NexusServerConfig
import dev.caltalin.infrastructure.persistence.ResourceNbtCodec
import dev.caltalin.infrastructure.recipe.IndustrialRecipeTranslator
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.security.MessageDigest
import java.util.HexFormat
import net.minecraft.core.RegistryAccess
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.NbtAccounter
import net.minecraft.nbt.NbtIo
import net.minecraft.nbt.Tag
import net.minecraft.resources.RegistryOps
import net.minecraft.server.MinecraftServer
import net.minecraft.world.item.crafting.Recipe
import net.minecraft.world.level.storage.LevelResource
import net.neoforged.fml.ModList
import org.slf4j.LoggerFactory

/**
 * A null file means nothing is persisted and save does nothing; entries is owned and changed in
 * place by this instance.
 */
internal class RecipeIngredientCache private constructor(
    private val file: Path?,
    private val fingerprint: String,
    registries: RegistryAccess,
    private val entries: MutableMap<String, List<ProductionIngredient>>
) {
    private val codec = ResourceNbtCodec(ItemResourceCodec(registries))
    /**
     * Set when a new entry is stored and cleared only after a successful write, so a failed save
     * is retried by the next call.
     */
    private var changed = false
    /**
     * Starts at the estimated size of the loaded entries, so the MAX_WEIGHT cap applies to loaded
     * and new entries together.
     */
    private var weight = entries.entries.sumOf { (id, ingredients) -> weight(id, ingredients) }
    /**
     * Counts lookups answered from the map, including entries cached as empty.
     */
    var hits = 0
        private set

    /**
     * On a hit, discover is never called. On a miss it is called once, and its result is returned
     * whether or not it could be stored.
     */
    fun ingredients(id: String, discover: () -> List<ProductionIngredient>?): List<ProductionIngredient>? {
        entries[id]?.let { cached ->
            hits++
            return cached.takeUnless(List<*>::isEmpty)
        }
        val discovered = discover()
        // Null is cached as an empty list so an undiscoverable recipe is not rediscovered on every
        // lookup; an empty list and null both come back as null, found now or cached.
        val value = discovered.orEmpty()
        val nextWeight = weight(id, value)
        // Storing is skipped once the caps are reached, for example when weight is 100 bytes below
        // MAX_WEIGHT and the new entry estimates 200 bytes; the caller still gets the discovered
        // list.
        if (weight + nextWeight <= MAX_WEIGHT && entries.size < MAX_RECIPES && id.length in 1..MAX_RECIPE_ID_LENGTH) {
            // Applies the same option-count range that read demands, so every stored entry can be
            // read back; a null result has no options to check.
            val safe = discovered?.all { ingredient ->
                ingredient.options.size in 1..MAX_RECIPE_ALTERNATIVES
            } ?: true
            // A null result passes the ingredient-count check and is stored as an empty list, so
            // it is not discovered again.
            if (discovered == null || discovered.size <= MAX_RECIPE_INGREDIENTS && safe) {
                // Stored as a new list, so the map does not share the list object returned by
                // discover.
                entries[id] = value.toList()
                changed = true
                weight += nextWeight
            }
        }
        return value.takeUnless(List<*>::isEmpty)
    }

    fun save() {
        // A cache opened without a file never writes.
        val target = file ?: return
        if (!changed) return
        try {
            val root = CompoundTag().apply {
                putInt("version", VERSION)
                putString("fingerprint", fingerprint)
                put("recipes", ListTag().apply {
                    entries.forEach { (id, ingredients) ->
                        add(CompoundTag().apply {
                            putString("id", id)
                            put("inputs", ListTag().apply {
                                ingredients.forEach { ingredient ->
                                    add(CompoundTag().apply {
                                        putLong("amount", ingredient.amount)
                                        put("options", ListTag().apply {
                                            ingredient.options.forEach { add(codec.writeKey(it)) }
                                        })
                                    })
                                }
                            })
                        })
                    }
                })
            }
            Files.createDirectories(target.parent)
            // The full tree is written to a sibling file first, so the existing cache is replaced
            // only after the new one is completely written.
            val temporary = target.resolveSibling("${target.fileName}.tmp")
            NbtIo.writeCompressed(root, temporary)
            Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING)
            changed = false
        } catch (exception: IOException) {
            // Write failures are only logged; the in-memory entries keep serving lookups.
            LOGGER.warn("Nexus derived recipe cache could not be written; current recipes remain available", exception)
        }
    }

    companion object {
        private val LOGGER = LoggerFactory.getLogger(RecipeIngredientCache::class.java)

        /**
         * Returns a cache that never persists when the config option is off or the fingerprint
         * cannot be built.
         */
        fun open(
            server: MinecraftServer,
            source: String,
            configuration: String,
            implementation: Class<*>,
            vararg related: Class<*>
        ): RecipeIngredientCache {
            // source becomes part of the file name, so it is limited to lowercase letters, digits,
            // '_' and '-'.
            require(source.matches(SAFE_NAME))
            if (!NexusServerConfig.persistentRecipeCache.get()) {
                return RecipeIngredientCache(null, "", server.registryAccess(), mutableMapOf())
            }
            // Any failure, such as a class resource that cannot be found or a recipe that fails to
            // encode, disables persistence instead of failing startup.
            val fingerprint = try {
                fingerprint(server, source, configuration, listOf(implementation) + related)
            } catch (exception: Exception) {
                LOGGER.warn("Nexus cannot fingerprint active recipes; persistent cache disabled for {}", source, exception)
                return RecipeIngredientCache(null, "", server.registryAccess(), mutableMapOf())
            }
            return read(server, source, fingerprint)
        }

        // Rough in-memory size estimate of one cached recipe entry.
        private fun weight(id: String, ingredients: List<ProductionIngredient>): Long =
            ENTRY_BYTES + 2L * id.length + ingredients.sumOf { ingredient ->
                LIST_BYTES + ingredient.options.sumOf { key ->
                    KEY_OBJECT_BYTES + 2L * (key.type.value.length + key.id.length + key.components.length)
                }
            }

        /**
         * Returns a lowercase hex SHA-256 digest. Every collection is sorted before hashing, so
         * iteration order does not change the result.
         */
        private fun fingerprint(
            server: MinecraftServer,
            source: String,
            configuration: String,
            implementations: List<Class<*>>
        ): String {
            val digest = MessageDigest.getInstance("SHA-256")
            // A zero byte follows each string, so "ab" then "c" hashes differently from "a" then
            // "bc".
            fun text(value: String) {
                digest.update(value.toByteArray())
                digest.update(0)
            }
            text("$VERSION/$source/$configuration")
            // Any added or removed mod, or any mod version change, produces a new fingerprint.
            ModList.get().mods.sortedBy { it.modId }.forEach { text("${it.modId}:${it.version}") }
            (implementations + listOf(
                RecipeIngredientCache::class.java,
                ComponentRecipeTranslator::class.java,
                ItemResourceCodec::class.java,
                CanonicalComponents::class.java,
                ResourceNbtCodec::class.java,
                VanillaRecipeTranslator::class.java,
                IndustrialRecipeTranslator::class.java
            )).distinct().forEach { type ->
                checkNotNull(type.getResourceAsStream("/${type.name.replace('.', '/')}.class")).use { stream ->
                    digest.update(stream.readBytes())
                }
            }
            val ops = RegistryOps.create(JsonOps.INSTANCE, server.registryAccess())
            // Each recipe is hashed as its id plus its codec-encoded JSON, so changed recipe
            // contents invalidate the cache even when ids stay the same.
            server.recipeManager.recipes.sortedBy { it.id().toString() }.forEach { recipe ->
                text(recipe.id().toString())
                text(Recipe.CODEC.encodeStart(ops, recipe.value()).orThrow.toString())
            }
            // Tag membership is hashed per registry, because changed tags can change which items a
            // recipe accepts.
            server.registryAccess().registries()
                .sorted(Comparator.comparing { it.key().location().toString() })
                .forEach { registry ->
                    text(registry.key().location().toString())
                    registry.value().tags.sorted(Comparator.comparing { it.first.location().toString() }).forEach { tag ->
                        text(tag.first.location().toString())
                        tag.second.stream()
                            .map { holder -> holder.unwrapKey().orElseThrow().location().toString() }
                            .sorted()
                            .forEach(::text)
                    }
                }
            return HexFormat.of().formatHex(digest.digest())
        }

        /**
         * Returns an instance bound to the world's file even when the stored content is rejected,
         * so the next save overwrites it.
         */
        private fun read(server: MinecraftServer, source: String, fingerprint: String): RecipeIngredientCache {
            val file = server.getWorldPath(LevelResource.ROOT).resolve("nexus-cache/$source-ingredients.nbt")
            val registries = server.registryAccess()
            val codec = ResourceNbtCodec(ItemResourceCodec(registries))
            val entries = linkedMapOf<String, List<ProductionIngredient>>()
            if (Files.isRegularFile(file)) {
                try {
                    // The NBT reader is given a 64 MiB accounting limit for this file.
                    val root = NbtIo.readCompressed(file, NbtAccounter.create(64L * 1024L * 1024L))
                    // A version or fingerprint mismatch leaves entries empty without logging, and
                    // every recipe is discovered again.
                    if (root.getInt("version") == VERSION && root.getString("fingerprint") == fingerprint) {
                        val stored = root.getList("recipes", Tag.TAG_COMPOUND.toInt())
                        // Each require below throws into the catch block, which rejects the whole
                        // file instead of keeping part of it.
                        require(stored.size in 0..MAX_RECIPES)
                        stored.forEach { item ->
                            val entry = item as CompoundTag
                            val id = entry.getString("id")
                            // Repeated or over-long ids make the file invalid.
                            require(id !in entries && id.length in 1..MAX_RECIPE_ID_LENGTH)
                            val storedInputs = entry.getList("inputs", Tag.TAG_COMPOUND.toInt())
                            require(storedInputs.size in 0..MAX_RECIPE_INGREDIENTS)
                            entries[id] = storedInputs.map { value ->
                                val inputTag = value as CompoundTag
                                val options = inputTag.getList("options", Tag.TAG_COMPOUND.toInt())
                                require(options.size in 1..MAX_RECIPE_ALTERNATIVES)
                                // Options are collected into a set, so duplicate stored keys
                                // collapse; amount is taken as stored.
                                ProductionIngredient(options.map { option -> codec.readKey(option as CompoundTag) }.toSet(), inputTag.getLong("amount"))
                            }
                        }
                        // Rechecks the size estimate after loading, so the in-memory weight cap
                        // also holds for the stored file.
                        require(entries.entries.sumOf { (id, value) -> weight(id, value) } <= MAX_WEIGHT)
                    }
                } catch (exception: Exception) {
                    // Clears entries read before the failure, so the cache starts empty and is
                    // rebuilt from discovery.
                    entries.clear()
                    LOGGER.warn("Nexus derived recipe cache rejected; rebuilding from active recipes", exception)
                }
            }
            return RecipeIngredientCache(file, fingerprint, registries, entries)
        }

        /**
         * Part of both the file header and the hashed text, so changing it invalidates every
         * existing cache file.
         */
        private const val VERSION = 2
        private const val MAX_RECIPES = 100_000
        private const val MAX_RECIPE_ID_LENGTH = 512
        private const val MAX_RECIPE_INGREDIENTS = 64
        private const val MAX_RECIPE_ALTERNATIVES = 16 * 1024
        /**
         * Upper limit, in estimated bytes from weight, for all cached entries together.
         */
        private const val MAX_WEIGHT = 16L * 1024L * 1024L
        private const val ENTRY_BYTES = 128L
        private const val LIST_BYTES = 64L
        private const val KEY_OBJECT_BYTES = 96L
        private val SAFE_NAME = Regex("[a-z0-9_-]+")
    }
}

/**
 * Stand-in for Minecraft 1.21.1's RecipeManager: the recipes of the data packs, here every
 * data/<namespace>/recipe/*.json on the classpath and then in each pack folder of the world's
 * datapacks folder, each read by the serializer its "type" names.
 */
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class RecipeManager {
    private final Map<ResourceLocation, RecipeHolder<?>> recipes = new LinkedHashMap<>();

    public RecipeManager(Path datapacks) {
        try {
            for (URL url : Collections.list(RecipeManager.class.getClassLoader().getResources("data"))) {
                URI uri = url.toURI();
                if (uri.getScheme().equals("jar")) {
                    try (FileSystem jar = FileSystems.newFileSystem(uri, Map.of())) { read(jar.getPath("/data")); }
                } else read(Path.of(uri));
            }
            if (Files.isDirectory(datapacks)) try (Stream<Path> packs = Files.list(datapacks)) {
                for (Path pack : packs.map(it -> it.resolve("data")).filter(Files::isDirectory).sorted().toList()) read(pack);
            }
        } catch (IOException | java.net.URISyntaxException exception) {
            throw new IllegalStateException(exception);
        }
    }

    private void read(Path data) throws IOException {
        try (Stream<Path> files = Files.walk(data)) {
            // Only files directly inside a recipe folder are read, while the game also reads
            // subfolders, giving ids such as namespace:folder/name.
            for (Path file : files.filter(it -> it.getNameCount() - data.getNameCount() == 3 && it.getParent().getFileName().toString().equals("recipe") && it.toString().endsWith(".json")).sorted().toList()) {
                String namespace = data.relativize(file).getName(0).toString();
                String name = file.getFileName().toString().replace(".json", "");
                JsonElement json = JsonParser.parseString(Files.readString(file));
                RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.parse(json.getAsJsonObject().get("type").getAsString()));
                // A recipe that fails to parse throws here and stops the whole load, while the
                // game logs it and skips that recipe.
                Recipe<?> recipe = serializer.codec().decode(JsonOps.INSTANCE, JsonOps.INSTANCE.getMap(json).getOrThrow()).getOrThrow();
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, name);
                recipes.put(id, new RecipeHolder<>(id, recipe));
            }
        }
    }

    public Collection<RecipeHolder<?>> getRecipes() { return Collections.unmodifiableCollection(recipes.values()); }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) { return Optional.ofNullable(recipes.get(id)); }
}

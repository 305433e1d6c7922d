/**
 * Stand-in for Minecraft 1.21.1's ResourceManager: finds a resource by id. {@link #CLASSPATH}
 * serves {@code assets/<namespace>/<path>} from the class path, as the client's packs would.
 */
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceManager extends ResourceProvider {
    ResourceManager CLASSPATH = id -> {
        String path = "assets/" + id.getNamespace() + "/" + id.getPath();
        ClassLoader loader = ResourceManager.class.getClassLoader();
        return loader.getResource(path) == null ? Optional.empty() : Optional.of(new Resource(() -> loader.getResourceAsStream(path)));
    };

    @Override
    Optional<Resource> getResource(ResourceLocation id);

    default Resource getResourceOrThrow(ResourceLocation id) throws FileNotFoundException {
        return getResource(id).orElseThrow(() -> new FileNotFoundException(id.toString()));
    }
}

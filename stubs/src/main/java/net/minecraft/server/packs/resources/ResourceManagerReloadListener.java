/** Stand-in for Minecraft 1.21.1's ResourceManagerReloadListener: a reload listener that reloads in one step. */
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void onResourceManagerReload(ResourceManager resources);

    @Override
    default void reload(ResourceManager resources) { onResourceManagerReload(resources); }
}

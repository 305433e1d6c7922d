/** Stand-in for Minecraft 1.21.1's PreparableReloadListener: reloads what it keeps from the resources. */
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /**
     * Synchronous here; Minecraft's reload takes a barrier and executors and returns a future.
     */
    void reload(ResourceManager resources);
}

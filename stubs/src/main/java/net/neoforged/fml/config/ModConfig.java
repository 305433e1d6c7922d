/** Stand-in for NeoForge 21.1's ModConfig: the sides a mod's config can be registered for. */
package net.neoforged.fml.config;

public final class ModConfig {
    private ModConfig() {
    }

    /**
     * Lacks NeoForge's COMMON type.
     */
    public enum Type { CLIENT, SERVER }
}

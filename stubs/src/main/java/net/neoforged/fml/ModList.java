/** Stand-in for NeoForge 21.1's ModList: the mods loaded, here the game, NeoForge and this mod. */
package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new LinkedHashSet<>(Set.of("minecraft", "neoforge", "nexus_storage"));

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }

    /** The loaded mods; the stand-in gives each the version "0". */
    public java.util.List<net.neoforged.neoforgespi.language.IModInfo> getMods() {
        return loaded.stream().map(id -> (net.neoforged.neoforgespi.language.IModInfo) new net.neoforged.neoforgespi.language.IModInfo() {
            public String getModId() { return id; }
            public String getVersion() { return "0"; }
        }).toList();
    }
}

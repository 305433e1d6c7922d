/** Stand-in for NeoForge 21.1's ModList: the mods loaded, here the game, NeoForge and this mod. */
package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new LinkedHashSet<>(Set.of("minecraft", "neoforge", "nexus_storage"));

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }

    public Optional<? extends ModContainer> getModContainerById(String modId) { return isLoaded(modId) ? Optional.of(new ModContainer(modId)) : Optional.empty(); }
}

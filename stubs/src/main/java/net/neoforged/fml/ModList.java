/** Stand-in for NeoForge 21.1's ModList: the mods loaded, here the game, NeoForge and this mod; the host (or a test standing in for it) adds others. */
package net.neoforged.fml;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import net.neoforged.neoforgespi.language.IModInfo;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> containers = new ConcurrentHashMap<>();

    public ModList() { List.of("minecraft", "neoforge", "nexus_storage").forEach(modId -> add(new ModContainer(modId))); }

    public static ModList get() { return INSTANCE; }

    public Optional<? extends ModContainer> getModContainerById(String modId) { return Optional.ofNullable(containers.get(modId)); }

    public boolean isLoaded(String modId) { return containers.containsKey(modId); }

    public List<IModInfo> getMods() { return containers.values().stream().map(ModContainer::getModInfo).toList(); }

    /** The host loads the mod. */
    public void add(ModContainer container) { containers.put(container.getModId(), container); }

    /** The host no longer has the mod (tests that load one take it out again). */
    public void remove(String modId) { containers.remove(modId); }
}

/** Stand-in for NeoForge 21.1's ModContainer: a loaded mod, with its id, its version and the configs it registered. */
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforgespi.language.IModInfo;

public class ModContainer {
    private final String modId;
    private final List<ModConfig> configs = new ArrayList<>();
    private final String version;

    public ModContainer(String modId) {
        this(modId, "0.0.0");
    }

    public ModContainer(String modId, String version) {
        this.modId = modId;
        this.version = version;
    }

    public IModInfo getModInfo() {
        return new IModInfo() {
            public String getModId() { return modId; }

            public String getDisplayName() { return modId; }

            public String getVersion() { return version; }
        };
    }

    public String getModId() { return modId; }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) { configs.add(new ModConfig(type, spec)); }

    public List<ModConfig> getConfigs() { return List.copyOf(configs); }
}

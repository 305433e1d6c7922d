/** Stand-in for NeoForge 21.1's ModContainer: a loaded mod, with its id and its version; the configs it registers are not kept (their values live in their specs). */
package net.neoforged.fml;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforgespi.language.IModInfo;

public class ModContainer {
    private final String modId;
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

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {}
}

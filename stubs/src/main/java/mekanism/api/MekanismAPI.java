/** Stand-in for Mekanism 10.7's MekanismAPI: the chemical registry. */
package mekanism.api;

import mekanism.api.chemical.Chemical;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class MekanismAPI {
    public static final Registry<Chemical> CHEMICAL_REGISTRY = new Registry<>(ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("mekanism", "chemical")));

    private MekanismAPI() {
    }
}

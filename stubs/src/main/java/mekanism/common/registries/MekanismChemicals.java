/** Stand-in for Mekanism 10.7's chemicals: the ones the tests name, registered when the class loads. */
package mekanism.common.registries;

import mekanism.api.MekanismAPI;
import mekanism.api.chemical.Chemical;
import net.minecraft.resources.ResourceLocation;

public final class MekanismChemicals {
    public static final Chemical HYDROGEN = MekanismAPI.CHEMICAL_REGISTRY.register(ResourceLocation.fromNamespaceAndPath("mekanism", "hydrogen"), new Chemical(ResourceLocation.fromNamespaceAndPath("mekanism", "liquid/hydrogen"), 0xFFFFFF));
    public static final Chemical OXYGEN = MekanismAPI.CHEMICAL_REGISTRY.register(ResourceLocation.fromNamespaceAndPath("mekanism", "oxygen"), new Chemical(ResourceLocation.fromNamespaceAndPath("mekanism", "liquid/oxygen"), 0x6CE2FF));

    private MekanismChemicals() {
    }
}

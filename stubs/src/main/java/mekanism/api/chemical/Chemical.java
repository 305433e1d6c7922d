/** Stand-in for Mekanism 10.7's Chemical: a gas, infusion type, pigment or slurry, named by the chemical registry, drawn with its icon and RGB tint. */
package mekanism.api.chemical;

import mekanism.api.MekanismAPI;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class Chemical {
    private final ResourceLocation icon;
    private final int tint;

    public Chemical(ResourceLocation icon, int tint) {
        this.icon = icon;
        this.tint = tint;
    }

    public ResourceLocation getIcon() { return icon; }

    public int getTint() { return tint; }

    public Component getTextComponent() {
        ResourceLocation id = MekanismAPI.CHEMICAL_REGISTRY.getKey(this);
        return Component.translatable("chemical." + id.getNamespace() + "." + id.getPath());
    }
}

/**
 * Stand-in for NeoForge 21.1's IClientFluidTypeExtensions: how a fluid is drawn. The stand-in
 * registers no client extensions, so every fluid gets {@link #DEFAULT}: no still texture and an
 * untinted (opaque white) colour.
 */
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

public interface IClientFluidTypeExtensions {
    IClientFluidTypeExtensions DEFAULT = new IClientFluidTypeExtensions() {};

    static IClientFluidTypeExtensions of(Fluid fluid) { return DEFAULT; }

    default ResourceLocation getStillTexture(FluidStack stack) { return null; }

    default int getTintColor(FluidStack stack) { return 0xFFFFFFFF; }
}

/** Stand-in for NeoForge 21.1's IClientItemExtensions: an item's client behaviour, here its custom renderer. */
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;

public interface IClientItemExtensions {
    /**
     * Null here; NeoForge returns the vanilla item renderer's own.
     */
    default BlockEntityWithoutLevelRenderer getCustomRenderer() { return null; }
}

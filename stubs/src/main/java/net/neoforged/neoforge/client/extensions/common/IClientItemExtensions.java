/** Stand-in for NeoForge 21.1's IClientItemExtensions: an item's client behaviour, here its custom renderer. */
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;

public interface IClientItemExtensions {
    Map<Item, IClientItemExtensions> REGISTERED = new HashMap<>();

    static IClientItemExtensions of(Item item) { return REGISTERED.getOrDefault(item, new IClientItemExtensions() {}); }

    default BlockEntityWithoutLevelRenderer getCustomRenderer() { return null; }
}

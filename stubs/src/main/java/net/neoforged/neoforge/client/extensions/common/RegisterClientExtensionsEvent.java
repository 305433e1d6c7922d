/** Stand-in for NeoForge 21.1's RegisterClientExtensionsEvent: fired on the mod bus so mods give their items client extensions. */
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;

public class RegisterClientExtensionsEvent extends Event {
    /** Accepted; the stand-in draws no item, so the extensions are not kept. */
    public void registerItem(IClientItemExtensions extensions, Item... items) {}
}

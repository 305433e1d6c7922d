/** Stand-in for Mekanism 10.7's items: the ones the tests name, registered when the class loads. */
package mekanism.common.registries;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class MekanismItems {
    public static final Item OSMIUM_INGOT = BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("mekanism", "ingot_osmium"), new Item(new Item.Properties()));
    public static final Item OSMIUM_DUST = BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("mekanism", "dust_osmium"), new Item(new Item.Properties()));

    private MekanismItems() {
    }
}

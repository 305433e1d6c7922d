/** Stand-in for Minecraft 1.21.1's DataComponents: the component types the mod reads or writes on stacks. */
package net.minecraft.core.component;

import net.minecraft.world.item.component.CustomData;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>("minecraft:custom_data");
    public static final DataComponentType<CustomData> BLOCK_ENTITY_DATA = new DataComponentType<>("minecraft:block_entity_data");

    private DataComponents() {
    }
}

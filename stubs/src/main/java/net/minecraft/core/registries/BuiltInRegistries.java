/** Stand-in for Minecraft 1.21.1's BuiltInRegistries: the game's registries, filled by RegisterEvent when the host fires it. */
package net.minecraft.core.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class BuiltInRegistries {
    private static final Map<ResourceKey<?>, Registry<?>> REGISTRIES = new LinkedHashMap<>();

    public static final Registry<Block> BLOCK = add(Registries.BLOCK);
    public static final Registry<Item> ITEM = add(Registries.ITEM);
    public static final Registry<Fluid> FLUID = add(Registries.FLUID);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<MenuType<?>> MENU = add(Registries.MENU);
    public static final Registry<net.minecraft.world.item.crafting.RecipeType<?>> RECIPE_TYPE = add(Registries.RECIPE_TYPE);
    public static final Registry<net.minecraft.world.item.crafting.RecipeSerializer<?>> RECIPE_SERIALIZER = add(Registries.RECIPE_SERIALIZER);
    public static final Registry<net.minecraft.world.item.CreativeModeTab> CREATIVE_MODE_TAB = add(Registries.CREATIVE_MODE_TAB);

    static {
        // Only these vanilla entries are registered in this stub, while the game fills these
        // registries with every vanilla block, item, fluid, block entity type, recipe type and
        // recipe serializer, so any other vanilla name is absent here.
        BLOCK.register(ResourceLocation.withDefaultNamespace("air"), Blocks.AIR);
        ITEM.register(ResourceLocation.withDefaultNamespace("air"), Items.AIR);
        BLOCK.register(ResourceLocation.withDefaultNamespace("stone"), Blocks.STONE);
        BLOCK.register(ResourceLocation.withDefaultNamespace("chest"), Blocks.CHEST);
        BLOCK.register(ResourceLocation.withDefaultNamespace("redstone_block"), Blocks.REDSTONE_BLOCK);
        ITEM.register(ResourceLocation.withDefaultNamespace("stone"), Items.STONE);
        ITEM.register(ResourceLocation.withDefaultNamespace("diamond"), Items.DIAMOND);
        ITEM.register(ResourceLocation.withDefaultNamespace("iron_ingot"), Items.IRON_INGOT);
        ITEM.register(ResourceLocation.withDefaultNamespace("bucket"), Items.BUCKET);
        ITEM.register(ResourceLocation.withDefaultNamespace("water_bucket"), Items.WATER_BUCKET);
        FLUID.register(ResourceLocation.withDefaultNamespace("empty"), Fluids.EMPTY);
        FLUID.register(ResourceLocation.withDefaultNamespace("water"), Fluids.WATER);
        BLOCK_ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace("chest"), BlockEntityType.CHEST);
        BLOCK.register(ResourceLocation.withDefaultNamespace("furnace"), Blocks.FURNACE);
        ITEM.register(ResourceLocation.withDefaultNamespace("furnace"), Items.FURNACE);
        ITEM.register(ResourceLocation.withDefaultNamespace("raw_iron"), Items.RAW_IRON);
        ITEM.register(ResourceLocation.withDefaultNamespace("coal"), Items.COAL);
        ITEM.register(ResourceLocation.withDefaultNamespace("oak_log"), Items.OAK_LOG);
        ITEM.register(ResourceLocation.withDefaultNamespace("oak_planks"), Items.OAK_PLANKS);
        BLOCK.register(ResourceLocation.withDefaultNamespace("crafting_table"), Blocks.CRAFTING_TABLE);
        ITEM.register(ResourceLocation.withDefaultNamespace("crafting_table"), Items.CRAFTING_TABLE);
        BLOCK_ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace("furnace"), BlockEntityType.FURNACE);
        RECIPE_TYPE.register(ResourceLocation.withDefaultNamespace("crafting"), net.minecraft.world.item.crafting.RecipeType.CRAFTING);
        RECIPE_TYPE.register(ResourceLocation.withDefaultNamespace("smelting"), net.minecraft.world.item.crafting.RecipeType.SMELTING);
        RECIPE_SERIALIZER.register(ResourceLocation.withDefaultNamespace("smelting"), net.minecraft.world.item.crafting.RecipeSerializer.SMELTING_RECIPE);
        RECIPE_SERIALIZER.register(ResourceLocation.withDefaultNamespace("crafting_shaped"), net.minecraft.world.item.crafting.RecipeSerializer.SHAPED_RECIPE);
        RECIPE_SERIALIZER.register(ResourceLocation.withDefaultNamespace("crafting_shapeless"), net.minecraft.world.item.crafting.RecipeSerializer.SHAPELESS_RECIPE);
    }

    private BuiltInRegistries() {
    }

    private static <T> Registry<T> add(ResourceKey<? extends Registry<T>> key) {
        Registry<T> registry = new Registry<>(key);
        REGISTRIES.put(key, registry);
        return registry;
    }

    /** The registry under key; one not built in here (such as NeoForge's) is made empty on first use. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> registry(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) REGISTRIES.computeIfAbsent(key, missing -> new Registry<>((ResourceKey<? extends Registry<T>>) key));
    }
}

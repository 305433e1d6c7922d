/** Stand-in for Minecraft 1.21.1's Recipe: what a recipe takes and gives, its type and its serializer. */
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

public interface Recipe<T> {
    /** Encodes a recipe as its serializer's id and its fields, as the stand-in's recipes print them. */
    Codec<Recipe<?>> CODEC = new Codec<>() {
        @Override
        public <O> DataResult<O> encodeStart(DynamicOps<O> ops, Recipe<?> input) {
            // Gives one string; Minecraft's codec gives a map with a "type" field and the recipe's
            // fields.
            return DataResult.success(ops.createString(BuiltInRegistries.RECIPE_SERIALIZER.getKey(input.getSerializer()) + " " + input));
        }
    };

    default List<Ingredient> getIngredients() { return List.of(); }

    ItemStack getResultItem(HolderLookup.Provider registries);

    RecipeSerializer<?> getSerializer();

    RecipeType<?> getType();
}

/** Stand-in for Minecraft 1.21.1's SmeltingRecipe: a furnace's recipe, read from {"ingredient": {"item"}, "result": {"id", "count"}, "cookingtime"}. */
package net.minecraft.world.item.crafting;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class SmeltingRecipe extends AbstractCookingRecipe {
    static final MapCodec<SmeltingRecipe> CODEC = new MapCodec<>() {
        @Override
        public <T> DataResult<SmeltingRecipe> decode(DynamicOps<T> ops, MapLike<T> input) {
            // Only these keys are read; Minecraft's serializer also takes group, category and
            // experience and accepts tag or list ingredients, which fail here, and bad input
            // throws instead of giving an error result.
            T time = input.get("cookingtime");
            return DataResult.success(new SmeltingRecipe(ingredient(ops, input.get("ingredient")), result(ops, input),
                time == null ? 200 : ops.getNumberValue(time).getOrThrow().intValue()));
        }
    };

    public SmeltingRecipe(Ingredient ingredient, ItemStack result, int cookingTime) {
        super(ingredient, result, cookingTime);
    }

    static <T> Item item(DynamicOps<T> ops, T id) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.parse(ops.getStringValue(id).getOrThrow()));
    }

    /** An ingredient read from {"item"}. */
    static <T> Ingredient ingredient(DynamicOps<T> ops, T ingredient) {
        return Ingredient.of(item(ops, ops.getMap(ingredient).getOrThrow().get("item")));
    }

    /** A recipe's result read from its {"result": {"id", "count"}}. */
    static <T> ItemStack result(DynamicOps<T> ops, MapLike<T> recipe) {
        MapLike<T> result = ops.getMap(recipe.get("result")).getOrThrow();
        T count = result.get("count");
        return new ItemStack(item(ops, result.get("id")), count == null ? 1 : ops.getNumberValue(count).getOrThrow().intValue());
    }

    @Override
    public RecipeSerializer<?> getSerializer() { return RecipeSerializer.SMELTING_RECIPE; }

    @Override
    public RecipeType<?> getType() { return RecipeType.SMELTING; }
}

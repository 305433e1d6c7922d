/** Stand-in for Minecraft 1.21.1's ShapelessRecipe: a crafting table recipe of ingredients laid anywhere, read from {"ingredients": [{"item"}], "result": {"id", "count"}}. */
package net.minecraft.world.item.crafting;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

public record ShapelessRecipe(List<Ingredient> ingredients, ItemStack result) implements CraftingRecipe {
    static final MapCodec<ShapelessRecipe> CODEC = new MapCodec<>() {
        @Override
        public <T> DataResult<ShapelessRecipe> decode(DynamicOps<T> ops, MapLike<T> input) {
            // Group and category are ignored and any ingredient count is taken, while the game
            // rejects none or over nine.
            return DataResult.success(new ShapelessRecipe(ops.getStream(input.get("ingredients")).getOrThrow().map(it -> SmeltingRecipe.ingredient(ops, it)).toList(), SmeltingRecipe.result(ops, input)));
        }
    };

    @Override
    public List<Ingredient> getIngredients() { return ingredients; }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) { return result; }

    @Override
    public RecipeSerializer<?> getSerializer() { return RecipeSerializer.SHAPELESS_RECIPE; }
}

/** Stand-in for Minecraft 1.21.1's ShapedRecipe: a crafting table recipe laid out by a pattern, read from {"pattern": ["##"], "key": {"#": {"item"}}, "result": {"id", "count"}}; its ingredients are the pattern's row by row, a space an empty one. */
package net.minecraft.world.item.crafting;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

public record ShapedRecipe(List<Ingredient> pattern, ItemStack result) implements CraftingRecipe {
    static final MapCodec<ShapedRecipe> CODEC = new MapCodec<>() {
        @Override
        public <T> DataResult<ShapedRecipe> decode(DynamicOps<T> ops, MapLike<T> input) {
            MapLike<T> key = ops.getMap(input.get("key")).getOrThrow();
            // Rows are joined with no width kept and no check that they match in length; Minecraft
            // rejects rows of unequal width.
            return DataResult.success(new ShapedRecipe(ops.getStream(input.get("pattern")).getOrThrow()
                .flatMap(row -> ops.getStringValue(row).getOrThrow().chars().mapToObj(symbol -> symbol == ' ' ? Ingredient.of() : SmeltingRecipe.ingredient(ops, key.get(Character.toString(symbol)))))
                .toList(), SmeltingRecipe.result(ops, input)));
        }
    };

    @Override
    public List<Ingredient> getIngredients() { return pattern; }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) { return result; }

    @Override
    public RecipeSerializer<?> getSerializer() { return RecipeSerializer.SHAPED_RECIPE; }
}

/** Stand-in for Mekanism 10.7's ItemStackIngredient: any of some items, so many at a time. */
package mekanism.api.recipes;

import java.util.List;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record ItemStackIngredient(List<Item> items, int amount) {
    public boolean test(ItemStack stack) { return items.contains(stack.getItem()) && stack.getCount() >= amount; }

    public boolean testType(ItemStack stack) { return items.contains(stack.getItem()); }

    public List<ItemStack> getRepresentations() { return items.stream().map(item -> new ItemStack(item, amount)).toList(); }
}

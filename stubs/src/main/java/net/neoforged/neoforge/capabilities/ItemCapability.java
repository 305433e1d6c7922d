/** Stand-in for NeoForge 21.1's ItemCapability: a capability of item stacks, answered by the providers registered for it. */
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class ItemCapability<T, C> {
    private final List<ICapabilityProvider<ItemStack, C, T>> providers = new ArrayList<>();

    private ItemCapability() {
    }

    /**
     * A new capability per call; NeoForge keeps one per name.
     */
    public static <T> ItemCapability<T, Void> createVoid(ResourceLocation name, Class<T> type) { return new ItemCapability<>(); }

    void register(ICapabilityProvider<ItemStack, C, T> provider) { providers.add(provider); }

    /** The first non-null answer of the providers; null for an empty stack. */
    public T getCapability(ItemStack stack, C context) {
        if (stack.isEmpty()) return null;
        for (ICapabilityProvider<ItemStack, C, T> provider : providers) {
            T found = provider.getCapability(stack, context);
            if (found != null) return found;
        }
        return null;
    }
}

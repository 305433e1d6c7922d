package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft 1.21.1's ItemStack: only the empty stack and what the widgets read from a stack. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack();

    private ItemStack() {}

    public boolean isEmpty() { return this == EMPTY; }

    public Component getHoverName() { return Component.empty(); }
}

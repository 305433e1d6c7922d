package net.minecraft.util;

/** Stand-in for Minecraft 1.21.1's FormattedCharSequence: a type only; nothing is read from it here. */
public interface FormattedCharSequence {
}

/** Stand-in for Minecraft 1.21.1's FormattedCharSequence: a type only; nothing is read from it here. */
package net.minecraft.util;

public interface FormattedCharSequence {
}

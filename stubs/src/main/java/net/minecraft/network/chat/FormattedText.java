/** Stand-in for Minecraft 1.21.1's FormattedText: text whose plain string can be read. */
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}

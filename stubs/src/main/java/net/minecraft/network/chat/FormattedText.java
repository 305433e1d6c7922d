package net.minecraft.network.chat;

/** Stand-in for Minecraft 1.21.1's FormattedText: text whose plain string can be read. */
public interface FormattedText {
    String getString();
}

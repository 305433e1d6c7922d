package net.minecraft.network.chat;

/** Stand-in for Minecraft 1.21.1's Component: literal and translatable text (no language is loaded, so a translatable reads as its key). */
public interface Component extends FormattedText {
    static MutableComponent empty() {
        return new MutableComponent("", null, new Object[0]);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }
}

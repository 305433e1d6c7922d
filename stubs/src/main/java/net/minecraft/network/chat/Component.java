/** Stand-in for Minecraft 1.21.1's Component (minimal): literal or translatable text holding its key, arguments and text. */
package net.minecraft.network.chat;

public interface Component extends FormattedText {
    /** The plain text; a translatable component shows its key, since the stand-in loads no language. */
    String getString();

    MutableComponent copy();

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

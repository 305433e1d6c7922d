package net.minecraft.network.chat;

/** Stand-in for Minecraft 1.21.1's MutableComponent: a literal text or a translation key with its arguments. */
public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public String getKey() { return key; }

    public Object[] getArgs() { return args; }

    @Override
    public String getString() { return key != null ? key : text; }

    @Override
    public String toString() { return getString(); }
}

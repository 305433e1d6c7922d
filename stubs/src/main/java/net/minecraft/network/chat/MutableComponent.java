/** Stand-in for Minecraft 1.21.1's MutableComponent (minimal): a literal text or a translation key with arguments, followed by the components appended to it. */
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /**
     * In Minecraft, getKey and getArgs belong to TranslatableContents, reached through
     * getContents(); here the component answers them itself, and getKey gives null for literal
     * text.
     */
    public String getKey() { return key; }

    public Object[] getArgs() { return args.clone(); }

    public MutableComponent append(String text) { return append(Component.literal(text)); }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder result = new StringBuilder(key != null ? key : text);
        siblings.forEach(sibling -> result.append(sibling.getString()));
        return result.toString();
    }

    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, args.clone());
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MutableComponent component && Objects.equals(text, component.text)
            && Objects.equals(key, component.key) && Arrays.equals(args, component.args) && siblings.equals(component.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, Arrays.hashCode(args), siblings);
    }

    @Override
    public String toString() {
        return key != null ? "translation{key='" + key + "', args=" + Arrays.toString(args) + "}" : "literal{" + text + "}";
    }
}

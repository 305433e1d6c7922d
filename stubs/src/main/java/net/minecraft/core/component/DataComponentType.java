/** Stand-in for Minecraft 1.21.1's DataComponentType: the key of one typed value an item stack may carry. */
package net.minecraft.core.component;

public final class DataComponentType<T> {
    private static final java.util.Map<String, DataComponentType<?>> BY_NAME = new java.util.HashMap<>();
    private final String name;

    public DataComponentType(String name) {
        this.name = name;
        BY_NAME.put(name, this);
    }

    /** The type saved under name (the stand-in's component registry), or null. */
    public static DataComponentType<?> byName(String name) { return BY_NAME.get(name); }

    @Override
    public String toString() { return name; }
}

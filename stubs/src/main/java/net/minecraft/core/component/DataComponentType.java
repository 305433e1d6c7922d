/** Stand-in for Minecraft 1.21.1's DataComponentType: the key of one typed value an item stack may carry. */
package net.minecraft.core.component;

public final class DataComponentType<T> {
    private static final java.util.Map<String, DataComponentType<?>> BY_NAME = new java.util.HashMap<>();
    private final String name;
    private final java.util.function.Function<T, net.minecraft.nbt.CompoundTag> write;
    private final java.util.function.Function<net.minecraft.nbt.CompoundTag, T> read;

    public DataComponentType(String name) {
        this(name, null, null);
    }

    /** A type whose values are saved through write and read back through read; without them a value is custom data. */
    public DataComponentType(String name, java.util.function.Function<T, net.minecraft.nbt.CompoundTag> write, java.util.function.Function<net.minecraft.nbt.CompoundTag, T> read) {
        this.name = name;
        this.write = write;
        this.read = read;
        // A second type with the same name replaces the first here; Minecraft's registry rejects a
        // duplicate id.
        BY_NAME.put(name, this);
    }

    /** value's saved form. */
    @SuppressWarnings("unchecked")
    public net.minecraft.nbt.CompoundTag write(Object value) {
        return write == null ? ((net.minecraft.world.item.component.CustomData) value).copyTag() : write.apply((T) value);
    }

    /** The value a saved form describes. */
    public Object read(net.minecraft.nbt.CompoundTag tag) { return read == null ? net.minecraft.world.item.component.CustomData.of(tag) : read.apply(tag); }

    /** The type saved under name (the stand-in's component registry), or null. */
    public static DataComponentType<?> byName(String name) { return BY_NAME.get(name); }

    @Override
    public String toString() { return name; }
}

/** Stand-in for Minecraft 1.21.1's StringTag: a string NBT value. */
package net.minecraft.nbt;

import java.util.Objects;

public final class StringTag implements Tag {
    private final String value;

    private StringTag(String value) {
        this.value = Objects.requireNonNull(value, "Null string not allowed");
    }

    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    @Override
    public byte getId() { return TAG_STRING; }

    @Override
    public StringTag copy() { return this; }

    @Override
    public String getAsString() { return value; }

    @Override
    public boolean equals(Object other) { return other instanceof StringTag tag && tag.value.equals(value); }

    @Override
    public int hashCode() { return value.hashCode(); }

    /**
     * Unescaped here; Minecraft escapes quotes and backslashes.
     */
    @Override
    public String toString() { return '"' + value + '"'; }
}

/** Stand-in for Minecraft 1.21.1's IntArrayTag: an int array NBT value; UUIDs are stored as four ints. */
package net.minecraft.nbt;

import java.util.Arrays;

public final class IntArrayTag implements Tag {
    private final int[] values;

    public IntArrayTag(int[] values) {
        this.values = values;
    }

    public int[] getAsIntArray() { return values; }

    @Override
    public byte getId() { return TAG_INT_ARRAY; }

    @Override
    public IntArrayTag copy() { return new IntArrayTag(values.clone()); }

    /**
     * Gives Arrays.toString text such as [1, 2, 3] here, while the game writes [I;1,2,3].
     */
    @Override
    public String getAsString() { return Arrays.toString(values); }

    @Override
    public boolean equals(Object other) { return other instanceof IntArrayTag tag && Arrays.equals(tag.values, values); }

    @Override
    public int hashCode() { return Arrays.hashCode(values); }

    @Override
    public String toString() { return getAsString(); }
}

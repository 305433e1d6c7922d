/** Stand-in for Minecraft 1.21.1's IntTag: an int NBT value. */
package net.minecraft.nbt;

public final class IntTag extends NumericTag {
    private final int value;

    private IntTag(int value) {
        this.value = value;
    }

    /**
     * Always makes a new tag here, while the game reuses cached instances for small values.
     */
    public static IntTag valueOf(int value) {
        return new IntTag(value);
    }

    @Override
    public byte getId() { return TAG_INT; }

    @Override
    public IntTag copy() { return this; }

    @Override
    public long getAsLong() { return value; }

    @Override
    public int getAsInt() { return value; }

    @Override
    public Number getAsNumber() { return value; }

    @Override
    public boolean equals(Object other) { return other instanceof IntTag tag && tag.value == value; }

    @Override
    public int hashCode() { return value; }

    @Override
    public String toString() { return getAsString(); }
}

/** Stand-in for Minecraft 1.21.1's LongTag: a long NBT value. */
package net.minecraft.nbt;

public final class LongTag extends NumericTag {
    private final long value;

    private LongTag(long value) {
        this.value = value;
    }

    /**
     * Always makes a new tag here, while the game reuses cached instances for small values.
     */
    public static LongTag valueOf(long value) { return new LongTag(value); }

    @Override
    public byte getId() { return TAG_LONG; }

    @Override
    public LongTag copy() { return this; }

    @Override
    public long getAsLong() { return value; }

    @Override
    public int getAsInt() { return (int) value; }

    @Override
    public Number getAsNumber() { return value; }

    @Override
    public boolean equals(Object other) { return other instanceof LongTag tag && tag.value == value; }

    @Override
    public int hashCode() { return Long.hashCode(value); }

    @Override
    public String toString() { return value + "L"; }
}

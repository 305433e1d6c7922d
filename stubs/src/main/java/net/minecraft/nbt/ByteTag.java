/** Stand-in for Minecraft 1.21.1's ByteTag: a byte NBT value, which is also how booleans are stored. */
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    private final byte value;

    private ByteTag(byte value) {
        this.value = value;
    }

    /**
     * Makes a new tag on each call here, while the game returns one cached instance per byte
     * value.
     */
    public static ByteTag valueOf(byte value) { return new ByteTag(value); }

    public static ByteTag valueOf(boolean value) { return new ByteTag((byte) (value ? 1 : 0)); }

    @Override
    public byte getId() { return TAG_BYTE; }

    @Override
    public ByteTag copy() { return this; }

    @Override
    public long getAsLong() { return value; }

    @Override
    public int getAsInt() { return value; }

    public byte getAsByte() { return value; }

    @Override
    public Number getAsNumber() { return value; }

    @Override
    public boolean equals(Object other) { return other instanceof ByteTag tag && tag.value == value; }

    @Override
    public int hashCode() { return value; }

    @Override
    public String toString() { return value + "b"; }
}

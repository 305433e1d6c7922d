/** Stand-in for Minecraft 1.21.1's NbtAccounter: a read budget; the stand-in only offers the unlimited one. */
package net.minecraft.nbt;

public final class NbtAccounter {
    private NbtAccounter() {
    }

    public static NbtAccounter unlimitedHeap() { return new NbtAccounter(); }

    /** A budget of quota bytes; the stand-in reads without counting. */
    public static NbtAccounter create(long quota) { return new NbtAccounter(); }
}

/** Stand-in for Minecraft 1.21.1's FastColor: ARGB channel interpolation. */
package net.minecraft.util;

public final class FastColor {
    private FastColor() {}

    public static final class ARGB32 {
        private ARGB32() {}

        /** Interpolates each of the four 8-bit channels from {@code from} (delta 0) to {@code to} (delta 1). */
        public static int lerp(float delta, int from, int to) {
            int result = 0;
            for (int shift = 0; shift < 32; shift += 8) {
                int a = (from >>> shift) & 0xFF;
                int b = (to >>> shift) & 0xFF;
                // The cast truncates toward zero, unlike Minecraft's floor: halfway from 255 to 0
                // gives 128 here, 127 there.
                result |= (a + (int) (delta * (b - a))) << shift;
            }
            return result;
        }
    }
}

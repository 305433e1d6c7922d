/**
 * Stand-in for Minecraft 1.21.1's Window: a fixed 854×480 window, at GUI scale 2 until the scale is
 * set; the GUI-scaled size is the window size divided by the scale, rounded up. Nothing is shown.
 */
package com.mojang.blaze3d.platform;

public class Window {
    private final int width = 854;
    private final int height = 480;
    private double guiScale = 2.0;

    /** The native handle; the stand-in has one window. */
    public long getWindow() { return 1L; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public double getGuiScale() { return guiScale; }

    public void setGuiScale(double guiScale) { this.guiScale = guiScale; }

    public int getGuiScaledWidth() { return (int) Math.ceil(width / guiScale); }

    public int getGuiScaledHeight() { return (int) Math.ceil(height / guiScale); }

    /** The largest whole scale (at most {@code guiScale}, 0 = no limit) at which a 320×240 GUI fits the window. */
    public int calculateScale(int guiScale, boolean forceUnicode) {
        // forceUnicode is ignored here, whereas Minecraft raises an odd scale to the next even
        // one.
        int fits = Math.max(1, Math.min(width / 320, height / 240));
        return guiScale > 0 ? Math.min(guiScale, fits) : fits;
    }
}

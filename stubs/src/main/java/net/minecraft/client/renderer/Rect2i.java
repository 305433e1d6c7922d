/** Stand-in for Minecraft 1.21.1's Rect2i: a screen rectangle. */
package net.minecraft.client.renderer;

public class Rect2i {
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public Rect2i(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() { return x; }

    public int getY() { return y; }

    public boolean contains(int pointX, int pointY) { return pointX >= x && pointX <= x + width && pointY >= y && pointY <= y + height; }
}

/**
 * Stand-in for Minecraft 1.21.1's InputConstants: key codes and whether a key is held. There is no
 * keyboard, so held keys are set with {@link #setKeyDown} (as the player's hands would).
 */
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;
import org.lwjgl.glfw.GLFW;

public final class InputConstants {
    public static final int KEY_ESCAPE = GLFW.GLFW_KEY_ESCAPE;
    public static final int KEY_TAB = GLFW.GLFW_KEY_TAB;
    public static final int KEY_RETURN = GLFW.GLFW_KEY_ENTER;

    private static final Set<Integer> held = new HashSet<>();

    private InputConstants() {}

    /**
     * The window is ignored here, whereas Minecraft asks GLFW for its key state.
     */
    public static boolean isKeyDown(long window, int key) { return held.contains(key); }

    public static void setKeyDown(int key, boolean down) {
        if (down) held.add(key);
        else held.remove(key);
    }
}

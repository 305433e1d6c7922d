package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.font.FontSet;

/** Stand-in for Minecraft 1.21.1's Minecraft: the one client, with its window, default font and options. */
public class Minecraft {
    private static final Minecraft instance = new Minecraft();

    public final Font font = new Font(FontSet::new, false);
    public final Options options = new Options();
    private final Window window = new Window();

    public static Minecraft getInstance() { return instance; }

    public Window getWindow() { return window; }

    public boolean isEnforceUnicode() { return options.forceUnicodeFont().get(); }

    /** The stand-in has no display; nothing is laid out again. */
    public void resizeDisplay() {}
}

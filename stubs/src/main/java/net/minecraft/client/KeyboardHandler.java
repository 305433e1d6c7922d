/** Stand-in for Minecraft 1.21.1's KeyboardHandler: the clipboard, which the stand-in keeps in memory. */
package net.minecraft.client;

public class KeyboardHandler {
    private String clipboard = "";

    public String getClipboard() { return clipboard; }

    public void setClipboard(String text) { clipboard = text; }
}

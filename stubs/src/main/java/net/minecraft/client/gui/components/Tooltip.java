/** Stand-in for Minecraft 1.21.1's Tooltip: the message shown on hover, which the stand-in does not keep. */
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
    private Tooltip() {}

    public static Tooltip create(Component message) { return new Tooltip(); }
}

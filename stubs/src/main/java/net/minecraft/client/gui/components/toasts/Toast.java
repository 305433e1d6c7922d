/** Stand-in for Minecraft 1.21.1's Toast: a notice drawn over whatever screen is open, until it says it is hidden. */
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.GuiGraphics;

public interface Toast {
    enum Visibility { SHOW, HIDE }

    Visibility render(GuiGraphics graphics, ToastComponent toasts, long timeSinceLastVisible);
}

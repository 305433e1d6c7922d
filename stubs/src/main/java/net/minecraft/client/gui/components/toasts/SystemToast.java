/** Stand-in for Minecraft 1.21.1's SystemToast: a title and a message, one toast per id; it draws both lines and stays shown. */
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class SystemToast implements Toast {
    public static class SystemToastId {
    }

    private final SystemToastId id;
    private Component title;
    private Component message;

    public SystemToast(SystemToastId id, Component title, Component message) {
        this.id = id;
        reset(title, message);
    }

    public SystemToastId getToken() { return id; }

    public void reset(Component title, Component message) {
        this.title = title;
        this.message = message;
    }

    /** Shows a toast for id, or replaces the text of the one shown. */
    public static void addOrUpdate(ToastComponent toasts, SystemToastId id, Component title, Component message) {
        SystemToast shown = toasts.getToast(SystemToast.class, id);
        if (shown == null) toasts.addToast(new SystemToast(id, title, message));
        else shown.reset(title, message);
    }

    @Override
    public Visibility render(GuiGraphics graphics, ToastComponent toasts, long timeSinceLastVisible) {
        var font = Minecraft.getInstance().font;
        graphics.drawString(font, title, 18, 7, 0xFFFFFF00, false);
        if (message != null) graphics.drawString(font, message, 18, 18, 0xFFFFFFFF, false);
        return Visibility.SHOW;
    }
}

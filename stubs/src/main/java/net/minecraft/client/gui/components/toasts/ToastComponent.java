/** Stand-in for Minecraft 1.21.1's ToastComponent: the client's toasts, drawn after the screen each frame (a test calls render); a hidden toast is dropped. */
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;

public class ToastComponent {
    private final List<Toast> toasts = new ArrayList<>();

    public void addToast(Toast toast) { toasts.add(toast); }

    public void clear() { toasts.clear(); }

    public <T extends Toast> T getToast(Class<? extends T> type, Object token) {
        for (Toast toast : toasts) if (type.isInstance(toast) && (!(toast instanceof SystemToast system) || system.getToken() == token)) return type.cast(toast);
        return null;
    }

    public void render(GuiGraphics graphics) {
        toasts.removeIf(toast -> toast.render(graphics, this, 0L) == Toast.Visibility.HIDE);
    }
}

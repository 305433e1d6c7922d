/** Stand-in for Minecraft 1.21.1's MenuScreens: the screen constructor of each menu type, used when the server opens a menu. */
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public final class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    private MenuScreens() {}

    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }

    public static <M extends AbstractContainerMenu, U extends Screen> void register(MenuType<? extends M> type, ScreenConstructor<M, U> constructor) { SCREENS.put(type, constructor); }

    public static ScreenConstructor<?, ?> getConstructor(MenuType<?> type) { return SCREENS.get(type); }

    /** Shows the screen of the client's open menu (the copy made when the server opened it), as on the open-screen packet. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void create(MenuType<?> type, Minecraft minecraft, int containerId, Component title) {
        AbstractContainerMenu menu = minecraft.player.containerMenu;
        // On a mismatch nothing shows; Minecraft makes a new menu from type instead.
        if (menu.containerId != containerId || menu.getType() != type) return;
        minecraft.setScreen(((ScreenConstructor) SCREENS.get(type)).create(menu, minecraft.player.getInventory(), title));
    }
}

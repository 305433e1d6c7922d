/** Stand-in for Minecraft 1.21.1's MenuType: makes the client copy of a menu, with NeoForge's extra data read from a buffer. */
package net.minecraft.world.inventory;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.IContainerFactory;

public class MenuType<T extends AbstractContainerMenu> {
    private final IContainerFactory<T> constructor;

    public MenuType(MenuSupplier<T> constructor) {
        this.constructor = constructor instanceof IContainerFactory<T> factory ? factory : (id, inventory, data) -> constructor.create(id, inventory);
    }

    public T create(int containerId, Inventory inventory, RegistryFriendlyByteBuf data) { return constructor.create(containerId, inventory, data); }

    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory);
    }
}

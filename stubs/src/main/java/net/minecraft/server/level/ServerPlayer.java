/** Stand-in for Minecraft 1.21.1's ServerPlayer: a player on the server, with its client copy (a plain Player in a client-side level) that receives its menus and payloads. */
package net.minecraft.server.level;

import io.netty.buffer.Unpooled;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.Consumer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private final Player client;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
        this.client = new Player(new Level(level.dimension(), true, level.registryAccess()), name);
        client.setUUID(getUUID());
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    /** The stand-in's client copy of this player: its open menu is the client copy of this player's. */
    public Player client() { return client; }

    /**
     * Opens the server menu and builds its client copy from the menu type's factory, reading what
     * the writer wrote; the server menu then sends its slots and data to that copy.
     */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess());
        if (extraData != null) extraData.accept(buffer);
        client.containerMenu = menu.getType().create(containerCounter, client.getInventory(), buffer);
        if (buffer.readableBytes() > 0) throw new IllegalStateException("Menu data was larger than its factory read: " + buffer.readableBytes() + " bytes left");
        containerMenu = menu;
        menu.setSynchronizer(new ClientCopy(menu.containerId));
        return OptionalInt.of(containerCounter);
    }

    @Override
    public void closeContainer() {
        containerMenu.removed(this);
        client.containerMenu.removed(client);
        client.closeContainer();
        super.closeContainer();
    }

    /** Sends the open menu's changes; a menu that is no longer valid is closed. */
    public void tick() {
        containerMenu.broadcastChanges();
        if (!containerMenu.stillValid(this)) closeContainer();
    }

    private final class ClientCopy implements ContainerSynchronizer {
        private final int containerId;

        private ClientCopy(int containerId) {
            this.containerId = containerId;
        }

        private AbstractContainerMenu target() {
            return client.containerMenu.containerId == containerId ? client.containerMenu : null;
        }

        @Override
        public void sendInitialData(AbstractContainerMenu menu, List<ItemStack> items, ItemStack carried, int[] data) {
            AbstractContainerMenu target = target();
            if (target == null) return;
            // Slots past the client menu's count are silently skipped.
            for (int index = 0; index < items.size() && index < target.slots.size(); index++) target.getSlot(index).set(items.get(index).copy());
            target.setCarried(carried.copy());
            for (int index = 0; index < data.length; index++) target.setData(index, data[index]);
        }

        @Override
        public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
            AbstractContainerMenu target = target();
            // The same ItemStack object is shared with the client menu, unlike a real connection,
            // where the client decodes its own copy.
            if (target != null && slot < target.slots.size()) target.getSlot(slot).set(stack);
        }

        @Override
        public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) {
            AbstractContainerMenu target = target();
            // The carried stack is shared, not copied.
            if (target != null) target.setCarried(stack);
        }

        @Override
        public void sendDataChange(AbstractContainerMenu menu, int index, int value) {
            AbstractContainerMenu target = target();
            if (target != null) target.setData(index, value);
        }
    }
}

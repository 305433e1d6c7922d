/** Stand-in for Minecraft 1.21.1's AbstractContainerMenu: slots and data slots of an open menu; the server copy sends its changes to the client copy through its synchronizer. */
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final int containerId;
    private final MenuType<?> menuType;
    public final List<Slot> slots = new ArrayList<>();
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    private ItemStack remoteCarried = ItemStack.EMPTY;
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        remoteSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot slot) {
        dataSlots.add(slot);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int index = 0; index < data.getCount(); index++) addDataSlot(DataSlot.forContainer(data, index));
    }

    public Slot getSlot(int index) { return slots.get(index); }

    public void setData(int index, int value) { dataSlots.get(index).set(value); }

    public ItemStack getCarried() { return carried; }

    public void setCarried(ItemStack carried) { this.carried = carried; }

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        sendAllDataToRemote();
    }

    /** Sends every slot, the carried stack and every data value. */
    public void sendAllDataToRemote() {
        for (int index = 0; index < slots.size(); index++) remoteSlots.set(index, slots.get(index).getItem().copy());
        remoteCarried = carried.copy();
        int[] data = new int[dataSlots.size()];
        for (int index = 0; index < data.length; index++) {
            data[index] = dataSlots.get(index).get();
            dataSlots.get(index).checkAndClearUpdateFlag();
        }
        if (synchronizer != null) synchronizer.sendInitialData(this, List.copyOf(remoteSlots), remoteCarried, data);
    }

    /** Sends what changed since the last call. */
    public void broadcastChanges() {
        for (int index = 0; index < slots.size(); index++) {
            ItemStack stack = slots.get(index).getItem();
            if (!ItemStack.matches(remoteSlots.get(index), stack)) {
                remoteSlots.set(index, stack.copy());
                if (synchronizer != null) synchronizer.sendSlotChange(this, index, stack.copy());
            }
        }
        if (!ItemStack.matches(remoteCarried, carried)) {
            remoteCarried = carried.copy();
            if (synchronizer != null) synchronizer.sendCarriedChange(this, carried.copy());
        }
        for (int index = 0; index < dataSlots.size(); index++) {
            DataSlot slot = dataSlots.get(index);
            if (slot.checkAndClearUpdateFlag() && synchronizer != null) synchronizer.sendDataChange(this, index, slot.get());
        }
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public boolean clickMenuButton(Player player, int id) { return false; }

    /** Left or right pick-up and placing with the carried stack, and shift-click through quickMoveStack. */
    public void clicked(int slotId, int button, ClickType type, Player player) {
        // Any id outside the slots does nothing here, including a click outside the window, which
        // in Minecraft's menu drops the carried stack.
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        if (type == ClickType.QUICK_MOVE) {
            ItemStack moved;
            do moved = quickMoveStack(player, slotId); while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved));
            return;
        }
        // Swap, throw, quick-craft and the other click types are ignored here, where Minecraft's
        // menu handles each of them.
        if (type != ClickType.PICKUP) return;
        ItemStack held = slot.getItem();
        if (carried.isEmpty()) {
            if (!held.isEmpty() && slot.mayPickup(player)) carried = slot.remove(button == 0 ? held.getCount() : (held.getCount() + 1) / 2);
        } else if (slot.mayPlace(carried)) {
            if (held.isEmpty()) {
                // A left click places the whole carried count here, even past the slot's stack
                // limit, where Minecraft's menu inserts only up to that limit.
                slot.set(carried.split(button == 0 ? carried.getCount() : 1));
            } else if (ItemStack.isSameItemSameComponents(held, carried)) {
                int moved = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(held) - held.getCount());
                held.grow(moved);
                carried.shrink(moved);
                slot.setChanged();
            } else if (slot.mayPickup(player) && carried.getCount() <= slot.getMaxStackSize(carried)) {
                slot.set(carried);
                carried = held;
            }
        }
        if (carried.isEmpty()) carried = ItemStack.EMPTY;
    }

    /** Forgets a quick-craft drag in progress; the stand-in does not model drags beyond their end step. */
    protected void resetQuickCraft() {
    }

    /** The step of a quick-craft drag: 0 start, 1 add a slot, 2 end. */
    public static int getQuickcraftHeader(int mask) { return mask & 3; }

    public void removed(Player player) {
        // Whatever the inventory cannot take is lost here, where Minecraft's menu drops it in the
        // world as an item.
        if (!carried.isEmpty()) {
            player.getInventory().add(carried);
            carried = ItemStack.EMPTY;
        }
    }
}

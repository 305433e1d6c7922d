/** Stand-in for Minecraft 1.21.1's Item: an item kind; its description id is set when it is registered. */
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    public static final int DEFAULT_MAX_STACK_SIZE = 64;

    private String descriptionId;
    private final int maxStackSize;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
    }

    /** "item.unregistered" until the item is given its id. */
    public String getDescriptionId() {
        return descriptionId != null ? descriptionId : "item.unregistered";
    }

    /** Called by the stand-in registries when the item gets its id, as "item.namespace.path". */
    public void setDescriptionId(String descriptionId) {
        this.descriptionId = descriptionId;
    }

    public int getDefaultMaxStackSize() { return maxStackSize; }

    /** Using the item on a block; items without such a use pass. */
    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    /** Using the item in the air; items without such a use pass. */
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) { return InteractionResultHolder.pass(player.getItemInHand(hand)); }

    @Override
    public Item asItem() { return this; }

    @Override
    public String toString() { return getDescriptionId(); }

    public static class Properties {
        int maxStackSize = DEFAULT_MAX_STACK_SIZE;

        public Properties stacksTo(int maxStackSize) {
            // Any value is kept; the game's max stack size component allows only 1 to 99.
            this.maxStackSize = maxStackSize;
            return this;
        }
    }
}

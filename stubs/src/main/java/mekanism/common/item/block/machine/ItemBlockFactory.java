/** Stand-in for Mekanism 10.7's ItemBlockFactory: the item of a factory block. */
package mekanism.common.item.block.machine;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class ItemBlockFactory extends BlockItem {
    public ItemBlockFactory(Block block) {
        super(block, new Item.Properties());
    }
}

/** Stand-in for Minecraft 1.21.1's Items: the item constants the mod names. */
package net.minecraft.world.item;

import net.minecraft.world.level.material.Fluids;

public final class Items {
    public static final Item AIR = new Item(new Item.Properties());
    /**
     * STONE, OAK_LOG and OAK_PLANKS are plain items here, unlike the game's block items, so using
     * them on a block passes instead of placing.
     */
    public static final Item STONE = new Item(new Item.Properties());
    public static final Item DIAMOND = new Item(new Item.Properties());
    public static final Item IRON_INGOT = new Item(new Item.Properties());
    public static final Item BUCKET = new BucketItem(Fluids.EMPTY, new Item.Properties().stacksTo(16));
    public static final Item WATER_BUCKET = new BucketItem(Fluids.WATER, new Item.Properties().stacksTo(1));
    public static final Item FURNACE = new BlockItem(net.minecraft.world.level.block.Blocks.FURNACE, new Item.Properties());
    public static final Item RAW_IRON = new Item(new Item.Properties());
    public static final Item COAL = new Item(new Item.Properties());
    public static final Item OAK_LOG = new Item(new Item.Properties());
    public static final Item OAK_PLANKS = new Item(new Item.Properties());
    public static final Item CRAFTING_TABLE = new BlockItem(net.minecraft.world.level.block.Blocks.CRAFTING_TABLE, new Item.Properties());

    static {
        AIR.setDescriptionId("block.minecraft.air");
        STONE.setDescriptionId("block.minecraft.stone");
        DIAMOND.setDescriptionId("item.minecraft.diamond");
        IRON_INGOT.setDescriptionId("item.minecraft.iron_ingot");
        BUCKET.setDescriptionId("item.minecraft.bucket");
        WATER_BUCKET.setDescriptionId("item.minecraft.water_bucket");
        FURNACE.setDescriptionId("block.minecraft.furnace");
        RAW_IRON.setDescriptionId("item.minecraft.raw_iron");
        COAL.setDescriptionId("item.minecraft.coal");
        OAK_LOG.setDescriptionId("block.minecraft.oak_log");
        OAK_PLANKS.setDescriptionId("block.minecraft.oak_planks");
        CRAFTING_TABLE.setDescriptionId("block.minecraft.crafting_table");
    }

    private Items() {
    }
}

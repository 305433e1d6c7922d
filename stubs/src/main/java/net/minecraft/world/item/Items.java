/** Stand-in for Minecraft 1.21.1's Items: the item constants the mod names. */
package net.minecraft.world.item;

public final class Items {
    public static final Item AIR = new Item(new Item.Properties());
    public static final Item IRON_INGOT = new Item(new Item.Properties());
    public static final Item BUCKET = new BucketItem(net.minecraft.world.level.material.Fluids.EMPTY, new Item.Properties().stacksTo(16));
    public static final Item WATER_BUCKET = new BucketItem(net.minecraft.world.level.material.Fluids.WATER, new Item.Properties().stacksTo(1));

    static {
        AIR.setDescriptionId("block.minecraft.air");
        IRON_INGOT.setDescriptionId("item.minecraft.iron_ingot");
        BUCKET.setDescriptionId("item.minecraft.bucket");
        WATER_BUCKET.setDescriptionId("item.minecraft.water_bucket");
    }

    private Items() {
    }
}

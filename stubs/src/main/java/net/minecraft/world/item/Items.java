/** Stand-in for Minecraft 1.21.1's Items: the item constants the mod names. */
package net.minecraft.world.item;

public final class Items {
    public static final Item AIR = new Item(new Item.Properties());

    static {
        AIR.setDescriptionId("block.minecraft.air");
    }

    private Items() {
    }
}

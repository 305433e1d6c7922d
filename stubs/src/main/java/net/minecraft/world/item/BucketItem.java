/** Stand-in for Minecraft 1.21.1's BucketItem: a bucket and the fluid it holds (empty for the plain bucket). */
package net.minecraft.world.item;

import net.minecraft.world.level.material.Fluid;

public class BucketItem extends Item {
    public final Fluid content;

    public BucketItem(Fluid content, Item.Properties properties) {
        super(properties);
        this.content = content;
    }
}

/** Stand-in for Minecraft 1.21.1's BlockEntityRendererProvider: makes a block entity type's renderer when the client (re)loads its renderers. */
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    /** What renderers are made with; the stand-in's carries nothing. */
    class Context {
    }
}

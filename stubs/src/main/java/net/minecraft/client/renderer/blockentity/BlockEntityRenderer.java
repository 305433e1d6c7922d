/** Stand-in for Minecraft 1.21.1's BlockEntityRenderer: draws a block entity into the buffers it is given. */
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface BlockEntityRenderer<T extends BlockEntity> {
    void render(T entity, float partialTick, PoseStack poses, MultiBufferSource buffers, int light, int overlay);
}

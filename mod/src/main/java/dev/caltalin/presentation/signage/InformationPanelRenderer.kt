/*
 * Draws an information panel block entity as one flat, textured quad. InformationPanelTextures
 * picks the texture from the entity's document, exhibit and powered state. The quad is turned
 * about the block centre to match the horizontal facing. The texture cache lives as long as the
 * renderer, which frees it in close.
 */
package dev.caltalin.presentation.signage

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.math.Axis
import dev.caltalin.infrastructure.signage.InformationPanelBlockEntity
import net.minecraft.client.renderer.LightTexture
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.RenderType
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer
import net.minecraft.world.level.block.state.properties.BlockStateProperties

class InformationPanelRenderer : BlockEntityRenderer<InformationPanelBlockEntity>, AutoCloseable {
    private val textures = InformationPanelTextures()

    /**
     * Releases the texture cache held by this renderer.
     */
    override fun close() {
        textures.close()
    }

    override fun render(
        entity: InformationPanelBlockEntity,
        partialTick: Float,
        poses: PoseStack,
        buffers: MultiBufferSource,
        light: Int,
        overlay: Int,
    ) {
        val texture = textures.texture(entity.document, entity.exhibit, entity.powered)
        poses.pushPose()
        poses.translate(0.5, 0.0, 0.5)
        // The translations on either side move the pivot to the block centre in x and z, so a
        // facing with yRot 0 turns the quad 180 degrees.
        poses.mulPose(Axis.YP.rotationDegrees(180f - entity.blockState.getValue(BlockStateProperties.HORIZONTAL_FACING).toYRot()))
        poses.translate(-0.5, 0.0, -0.5)
        val vertices = buffers.getBuffer(RenderType.entitySolid(texture))
        // Light is always FULL_BRIGHT rather than the block light, so the panel looks the same in
        // the dark; z 0.53125 puts the face 1/32 past the block centre.
        for ((x, y, u, v) in corners) vertices.addVertex(poses.last(), x, y, 0.53125f).setColor(-1).setUv(u, v).setOverlay(overlay).setLight(LightTexture.FULL_BRIGHT).setNormal(poses.last(), 0f, 0f, -1f)
        poses.popPose()
    }

    companion object {
        /**
         * Each row is x, y, u, v in block units; the quad is inset 1/32 on every edge, and u runs
         * opposite to x, so the high-x corners take u 0.
         */
        private val corners = arrayOf(floatArrayOf(0.96875f, 0.96875f, 0f, 1f), floatArrayOf(0.96875f, 0.03125f, 0f, 0f), floatArrayOf(0.03125f, 0.03125f, 1f, 0f), floatArrayOf(0.03125f, 0.96875f, 1f, 1f))
    }
}

package dev.caltalin.presentation.monitoring

import com.mojang.blaze3d.vertex.PoseStack
import dev.caltalin.infrastructure.block.MonitorPanelBlockEntity
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.RenderType
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer
import net.minecraft.world.level.block.state.properties.BlockStateProperties

/**
 * Draws a panel wall's layout from its root, the top-left panel, as one quad over the fronts of the
 * whole wall; the other panels draw nothing. Owns the layout textures and frees them when closed.
 */
class MonitorPanelRenderer : BlockEntityRenderer<MonitorPanelBlockEntity>, AutoCloseable {
    private val textures = MonitorTextureCache()

    override fun close() = textures.close()

    override fun render(entity: MonitorPanelBlockEntity, partialTick: Float, poses: PoseStack, buffers: MultiBufferSource, light: Int, overlay: Int) {
        val wall = entity.wall
        // Only the root draws, so the wall's single quad is emitted once rather than once per
        // panel.
        if (wall.root != entity.blockPos) return
        val facing = entity.blockState.getValue(BlockStateProperties.HORIZONTAL_FACING)
        val right = facing.counterClockWise
        val vertices = buffers.getBuffer(RenderType.entitySolid(textures.texture(entity.frame, entity.visibleLayout())))
        // The corner sits on the block edge opposite right: right.stepX = 1 gives x = 0, and -1
        // gives x = 1. y = 1 is the block's top, and depth 0.5 pushes the quad to the front face.
        MonitorSurface.draw(poses, vertices, overlay, facing, 0.5f - right.stepX * 0.5f, 1f, 0.5f - right.stepZ * 0.5f, right, wall.width, wall.height, 0.5f)
    }
}

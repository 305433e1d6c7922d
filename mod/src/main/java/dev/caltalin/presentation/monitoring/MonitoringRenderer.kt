package dev.caltalin.presentation.monitoring

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.blaze3d.vertex.VertexConsumer
import dev.caltalin.infrastructure.block.MonitoringBlockEntity
import net.minecraft.client.renderer.LightTexture
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.RenderType
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer
import net.minecraft.core.Direction
import net.minecraft.world.level.block.state.properties.BlockStateProperties

/**
 * Draws the monitoring wall's dashboard from its root as one quad over the front of its nine
 * cells; owns the dashboard textures and frees them when closed.
 */
class MonitoringRenderer : BlockEntityRenderer<MonitoringBlockEntity>, AutoCloseable {
    /**
     * Each renderer holds its own cache, so its textures are freed together with it.
     */
    private val textures = MonitorTextureCache()

    override fun close() = textures.close()

    override fun render(entity: MonitoringBlockEntity, partialTick: Float, poses: PoseStack, buffers: MultiBufferSource, light: Int, overlay: Int) {
        val facing = entity.blockState.getValue(BlockStateProperties.HORIZONTAL_FACING)
        // The parts run along the facing's clockwise side, which is the viewer's left, so the root
        // is the bottom-right cell seen from the front; the half-block screen's front is the
        // block's middle plane.
        val left = facing.clockWise
        val vertices = buffers.getBuffer(RenderType.entitySolid(textures.texture(entity.frame)))
        // Starting at the root's centre, the origin moves 2.5 blocks to the viewer's left, which
        // reaches the outer edge of the far cell. With left.stepX = -1, x = -2 and the quad spans
        // three cells to x = 1. y = 3 is the top of the three-high wall.
        MonitorSurface.draw(poses, vertices, overlay, facing, 0.5f + left.stepX * 2.5f, 3f, 0.5f + left.stepZ * 2.5f, facing.counterClockWise, 3, 3, 0f)
    }
}

/** One full-bright textured quad on the front of a monitor, its texture's top (v = 1) upward, so it reads the same in darkness. */
internal object MonitorSurface {
    /**
     * Draws from the top-left corner at x, y, z (block units, before the push toward the front by
     * depth from the block's middle) width cells along right and height cells down.
     */
    fun draw(poses: PoseStack, vertices: VertexConsumer, overlay: Int, facing: Direction, x: Float, y: Float, z: Float, right: Direction, width: Int, height: Int, depth: Float) {
        // The extra 0.001 keeps the quad just off any face lying in that plane, so the two do not
        // share it.
        val frontX = x + facing.stepX * (depth + 0.001f)
        val frontZ = z + facing.stepZ * (depth + 0.001f)
        // The right vector is scaled by the cell count, so one quad covers the whole width.
        val rightX = right.stepX * width.toFloat()
        val rightZ = right.stepZ * width.toFloat()
        // Counter-clockwise seen from the front: top-left, bottom-left, bottom-right, top-right.
        listOf(
            floatArrayOf(frontX, y, frontZ, 0f, 1f),
            floatArrayOf(frontX, y - height, frontZ, 0f, 0f),
            floatArrayOf(frontX + rightX, y - height, frontZ + rightZ, 1f, 0f),
            floatArrayOf(frontX + rightX, y, frontZ + rightZ, 1f, 1f),
        ).forEach { (cornerX, cornerY, cornerZ, u, v) ->
            vertices.addVertex(poses.last(), cornerX, cornerY, cornerZ).setColor(-1).setUv(u, v).setOverlay(overlay).setLight(LightTexture.FULL_BRIGHT)
                .setNormal(poses.last(), facing.stepX.toFloat(), 0f, facing.stepZ.toFloat())
        }
    }
}

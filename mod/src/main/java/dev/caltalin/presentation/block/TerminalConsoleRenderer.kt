package dev.caltalin.presentation.block

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.math.Axis
import dev.caltalin.infrastructure.block.NexusNodeBlockEntity
import dev.caltalin.infrastructure.block.TerminalBlock
import dev.caltalin.presentation.theme.NexusTheme
import net.minecraft.client.renderer.LightTexture
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.RenderType
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.level.block.state.properties.BlockStateProperties

/**
 * Lights a terminal's console: one full-bright quad just in front of its face, in the accent
 * colour while the terminal is on a network without a problem and dim otherwise. Other nodes
 * draw nothing.
 */
class TerminalConsoleRenderer(context: BlockEntityRendererProvider.Context) : BlockEntityRenderer<NexusNodeBlockEntity> {
    override fun render(entity: NexusNodeBlockEntity, partialTick: Float, poses: PoseStack, buffers: MultiBufferSource, light: Int, overlay: Int) {
        // This renderer runs for every node block entity, so nodes that are not terminals stop
        // here.
        if (entity.blockState.block !is TerminalBlock) return
        // The console shows the accent colour only with a network and no node problem; otherwise
        // it shows the base background colour.
        val color = if (entity.networkId != null && entity.nodeProblem == null) NexusTheme.Text.accent else NexusTheme.Background.base
        poses.pushPose()
        poses.translate(0.5, 0.0, 0.5)
        // Turns the quad about the block's center toward the facing, in the same way as the
        // industrial machine renderer.
        poses.mulPose(Axis.YP.rotationDegrees(180f - entity.blockState.getValue(BlockStateProperties.HORIZONTAL_FACING).toYRot()))
        poses.translate(-0.5, 0.0, -0.5)
        val vertices = buffers.getBuffer(RenderType.entitySolid(SCREEN))
        // z = -0.002 sets the quad just outside the face plane at z = 0 so the two do not fight
        // for depth. The -z normal matches that side.
        for ((x, y, u, v) in corners) vertices.addVertex(poses.last(), x, y, -0.002f).setColor(color).setUv(u, v).setOverlay(overlay).setLight(LightTexture.FULL_BRIGHT).setNormal(poses.last(), 0f, 0f, -1f)
        poses.popPose()
    }

    companion object {
        private val SCREEN = ResourceLocation.fromNamespaceAndPath("nexus_storage", "textures/block/terminal_console.png")

        /** The screen area of the face, 2/16 in from each side, wound to face outwards. */
        private val corners = arrayOf(floatArrayOf(0.875f, 0.875f, 0f, 0f), floatArrayOf(0.875f, 0.125f, 0f, 1f), floatArrayOf(0.125f, 0.125f, 1f, 1f), floatArrayOf(0.125f, 0.875f, 1f, 0f))
    }
}

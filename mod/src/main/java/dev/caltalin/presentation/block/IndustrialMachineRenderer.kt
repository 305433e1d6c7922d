package dev.caltalin.presentation.block

import com.mojang.blaze3d.systems.RenderSystem
import com.mojang.blaze3d.vertex.BufferUploader
import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.blaze3d.vertex.Tesselator
import com.mojang.blaze3d.vertex.VertexConsumer
import com.mojang.blaze3d.vertex.VertexFormat
import com.mojang.math.Axis
import dev.caltalin.infrastructure.block.IndustrialMachineBlock
import dev.caltalin.infrastructure.block.IndustrialMachineBlockEntity
import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.LightTexture
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.RenderType
import net.minecraft.client.renderer.ShaderInstance
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider
import net.minecraft.world.level.block.state.properties.BlockStateProperties

/**
 * Draws an industrial machine from its mesh at the machine's root cell: the fixed faces, then the
 * idle faces or, while it runs, the animation frame of the moment. With the industrial program
 * the faces are drawn through it; without one (Iris loaded) they go through the solid entity type.
 * Meshes are read once per machine and dropped when closed.
 */
class IndustrialMachineRenderer(context: BlockEntityRendererProvider.Context, private val program: () -> ShaderInstance?) :
    BlockEntityRenderer<IndustrialMachineBlockEntity>, AutoCloseable {
    /**
     * close empties this map, so later renders read meshes from resources again.
     */
    private val meshes = HashMap<String, IndustrialMesh>()

    override fun close() = meshes.clear()

    override fun render(entity: IndustrialMachineBlockEntity, partialTick: Float, poses: PoseStack, buffers: MultiBufferSource, light: Int, overlay: Int) {
        val state = entity.blockState
        val machine = (state.block as? IndustrialMachineBlock)?.machine ?: return
        // Only the root cell (PART 0) draws, so a machine spanning several cells draws its mesh
        // once.
        if (state.getValue(IndustrialMachineBlock.PART) != 0) return
        val mesh = meshes.getOrPut(machine.id) { IndustrialMesh.load(Minecraft.getInstance().resourceManager, machine.id) }
        // This is the time within one period plus the partial tick; without a level it counts from
        // 0.
        val time = (entity.level?.gameTime ?: 0L) % mesh.period + partialTick
        // With period 40, 8 frames and time 25.5, the frame is 25.5 * 8 / 40 = 5.1, giving frame
        // 5. The modulo keeps the index in range if the time reaches the period.
        val moving = if (entity.active) mesh.frames[(time * mesh.frames.size / mesh.period).toInt() % mesh.frames.size] else mesh.idle
        poses.pushPose()
        poses.translate(0.5, 0.0, 0.5)
        // Turns the mesh about the block's center toward its facing. North (yaw 180) needs no
        // turn.
        poses.mulPose(Axis.YP.rotationDegrees(180f - state.getValue(BlockStateProperties.HORIZONTAL_FACING).toYRot()))
        poses.translate(-0.5, 0.0, -0.5)
        val shader = program()
        if (shader == null) {
            draw(buffers.getBuffer(RenderType.entitySolid(mesh.texture)), poses.last(), mesh.fixed + moving, light, overlay)
        } else {
            // The shader path builds its own buffer in the industrial format and draws it at once,
            // while the pose is still pushed, outside the buffer source.
            val builder = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, IndustrialVertexFormat.format)
            draw(builder, poses.last(), mesh.fixed + moving, light, overlay)
            // Shader and texture are bound before drawWithShader uses them.
            RenderSystem.setShader { shader }
            RenderSystem.setShaderTexture(0, mesh.texture)
            // build gives null when no vertex was added, and then nothing is drawn.
            builder.build()?.let(BufferUploader::drawWithShader)
        }
        poses.popPose()
    }

    companion object {
        /** Each face as one quad (a triangle repeats its last corner); emissive faces are drawn at full brightness. */
        fun draw(vertices: VertexConsumer, pose: PoseStack.Pose, faces: List<IndustrialFace>, light: Int, overlay: Int) = faces.forEach { face ->
            for (corner in 0..3) {
                // A triangle's fourth corner repeats its third, for both point and UV.
                val index = minOf(corner, face.points.size - 1)
                val (x, y, z) = face.points[index]
                // 0xFF is ORed into the top byte of the face colour, so an RGB colour such as
                // 0xFFFFFF draws fully opaque.
                vertices.addVertex(pose, x, y, z).setColor(0xFF shl 24 or face.color).setUv(face.uv[index][0], face.uv[index][1])
                    .setOverlay(overlay).setLight(if (face.emissive) LightTexture.FULL_BRIGHT else light).setNormal(pose, face.normal[0], face.normal[1], face.normal[2])
            }
        }
    }
}

/*
 * Checks the renderers for the monitoring block and the monitor wall using a recording buffer.
 * `Buffers` acts as both buffer source and vertex consumer: it records each render type asked for
 * and counts vertices. Each renderer should draw its dashboard texture as one quad of 4 vertices.
 * Of two panels in one wall, only the root panel draws, and closing either renderer frees the
 * textures it made.
 */
package dev.caltalin.presentation.monitoring

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.blaze3d.vertex.VertexConsumer
import dev.caltalin.TestWorld
import dev.caltalin.TestWorld.Companion.at
import dev.caltalin.infrastructure.block.MonitorPanelBlockEntity
import dev.caltalin.infrastructure.block.MonitoringBlockEntity
import dev.caltalin.infrastructure.registry.NexusItems
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.RenderType
import net.minecraft.resources.ResourceLocation
import org.joml.Matrix4f

class MonitorRendererTest {
    private val world = TestWorld()

    /** Records the render types asked for and counts the vertices given to them. */
    private class Buffers : MultiBufferSource, VertexConsumer {
        val types = mutableListOf<RenderType>()
        var vertices = 0

        // The source returns itself as the consumer, so every vertex drawn through any requested
        // type is counted in `vertices`.
        override fun getBuffer(type: RenderType): VertexConsumer = also { types += type }
        override fun addVertex(pose: Matrix4f, x: Float, y: Float, z: Float): VertexConsumer = also { vertices++ }
        override fun setColor(color: Int): VertexConsumer = this

        // `single` fails unless exactly one render type was requested.
        val texture get() = types.single().texture()
    }

    @Test
    fun `the wall's and the panels' renderers draw their dashboard texture on one quad from the root and free it when closed`() {
        world.place(at(0, 64, -4), NexusItems.monitoring.get())
        world.place(at(0, 64, -2), NexusItems.monitorPanel.get())
        world.place(at(1, 64, -2), NexusItems.monitorPanel.get())
        // Twenty ticks let the block entities reach the client level before they are drawn.
        world.tick(20)
        val client = world.player.client().level()
        val textures = Minecraft.getInstance().textureManager

        val monitoring = MonitoringRenderer()
        val wall = Buffers()
        monitoring.render(client.getBlockEntity(at(0, 64, -4)) as MonitoringBlockEntity, 0f, PoseStack(), wall, 0, 0)
        assertEquals(4, wall.vertices)
        assertNotNull(textures.getTexture(wall.texture))

        val panels = MonitorPanelRenderer()
        val root = Buffers()
        val other = Buffers()
        // The panel at x=0 is the wall's root, so it draws the quad for the whole two-panel wall.
        panels.render(client.getBlockEntity(at(0, 64, -2)) as MonitorPanelBlockEntity, 0f, PoseStack(), root, 0, 0)
        panels.render(client.getBlockEntity(at(1, 64, -2)) as MonitorPanelBlockEntity, 0f, PoseStack(), other, 0, 0)
        assertEquals(4, root.vertices)
        // The panel at x=1 belongs to the same wall but is not its root, so it draws nothing.
        assertEquals(0, other.vertices)

        monitoring.close()
        panels.close()
        // `texture` is read again after closing, but the recorded types still name the freed
        // textures.
        assertNull(textures.getTexture(wall.texture))
        assertNull(textures.getTexture(root.texture))
    }
}

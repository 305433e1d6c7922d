/*
 * Checks that the information panel renderer draws one textured quad per render and keys its
 * texture to the panel's document. `texture` renders once through a buffer source that records the
 * requested render types and hands out a vertex-counting consumer. It returns the texture of the
 * single type requested. An unchanged document gives the same texture again, a configured document
 * gives a new one, and closing the renderer frees it.
 */
package dev.caltalin.presentation.signage

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.blaze3d.vertex.VertexConsumer
import dev.caltalin.TestWorld
import dev.caltalin.TestWorld.Companion.at
import dev.caltalin.domain.signage.PanelDocument
import dev.caltalin.infrastructure.registry.NexusItems
import dev.caltalin.infrastructure.signage.InformationPanelBlockEntity
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.RenderType
import org.joml.Matrix4f

class InformationPanelRendererTest {
    private val world = TestWorld()

    @Test
    fun `the renderer draws one quad with the texture of the panel's document and frees its textures when closed`() {
        world.place(at(0, 64, 0), NexusItems.informationPanel.get())
        val panel = world.level.getBlockEntity(at(0, 64, 0)) as InformationPanelBlockEntity
        val renderer = InformationPanelRenderer()
        // The count is shared by every render, so it is read after the first render only, where
        // one quad gives 4.
        var vertices = 0
        val vertex = object : VertexConsumer {
            override fun addVertex(pose: Matrix4f, x: Float, y: Float, z: Float) = also { vertices++ }
            override fun setColor(color: Int) = this
        }
        fun texture() = mutableListOf<RenderType>().also { types ->
            renderer.render(panel, 0f, PoseStack(), MultiBufferSource { types += it; vertex }, 0, 0)
        }.single().texture()

        val blank = texture()
        assertNotNull(Minecraft.getInstance().textureManager.getTexture(blank))
        assertEquals(4, vertices)
        // A second render of the unchanged blank document returns the same texture.
        assertEquals(blank, texture())
        // Eight lines are set at revision 0, the panel's revision before any save.
        panel.configure(0L, PanelDocument(List(8) { "Storage $it" }))
        val edited = texture()
        assertNotEquals(blank, edited)
        renderer.close()
        assertNull(Minecraft.getInstance().textureManager.getTexture(edited))
    }
}

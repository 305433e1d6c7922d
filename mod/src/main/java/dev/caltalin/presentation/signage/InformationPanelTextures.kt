/*
 * Caches each information panel as a texture drawn once into its own 512-pixel render target.
 * Entries are keyed on the document, exhibit id, power state, font cache key and selected
 * language. A miss allocates a target, registers its colour buffer under a random resource
 * location and draws the panel into it. A font or language change yields new keys instead of
 * redrawing old entries, which then age out. At most 48 entries are held, the least recently used
 * being disposed to make room, and close releases every remaining entry.
 */
package dev.caltalin.presentation.signage

import com.mojang.blaze3d.pipeline.TextureTarget
import com.mojang.blaze3d.systems.RenderSystem
import com.mojang.blaze3d.vertex.VertexSorting
import dev.caltalin.domain.signage.PanelDocument
import dev.caltalin.presentation.theme.NexusFontRaster
import dev.caltalin.presentation.theme.NexusFonts
import java.util.UUID
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.renderer.texture.AbstractTexture
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.packs.resources.ResourceManager
import org.joml.Matrix4f
import org.lwjgl.opengl.GL11
import org.lwjgl.opengl.GL30

class InformationPanelTextures : AutoCloseable {
    /**
     * Equality covers all five fields, using PanelDocument's own equals, so changing any one of
     * them, e.g. the language, misses the cache and draws a fresh texture.
     */
    private data class Key(
        val document: PanelDocument,
        val exhibit: String,
        val powered: Boolean,
        val typography: String,
        val language: String,
    )

    /**
     * Pairs the registered texture id with the target that owns the GPU buffers behind it; dispose
     * releases both together.
     */
    private data class Entry(
        val id: ResourceLocation,
        val target: TextureTarget,
    )

    // Access-ordered, so the first entry is always the least recently used one.
    private val entries = LinkedHashMap<Key, Entry>(16, 0.75F, true)

    fun texture(
        document: PanelDocument,
        exhibit: String,
        powered: Boolean,
    ): ResourceLocation {
        val minecraft = Minecraft.getInstance()
        val typography = NexusFonts.cacheKey()
        val language = minecraft.languageManager.selected
        val key = Key(document, exhibit, powered, typography, language)
        return entries.getOrPut(key) {
            // Queued geometry is flushed first because it may still sample the texture about to be
            // destroyed.
            if (entries.size >= 48) {
                minecraft.renderBuffers().bufferSource().endBatch()
                val oldest = entries.entries.first()
                oldest.value.dispose()
                entries.remove(oldest.key)
            }
            val target = TextureTarget(512, 512, true, Minecraft.ON_OSX)
            target.setFilterMode(GL11.GL_LINEAR)
            // A random path gives every entry a distinct id, so an evicted id is never reused for
            // a different panel.
            val id = ResourceLocation.fromNamespaceAndPath(
                "nexus_storage",
                "sign/${UUID.randomUUID()}",
            )
            minecraft.textureManager.register(
                id,
                // Exposes the render target's colour buffer as a regular texture.
                object : AbstractTexture() {
                    override fun getId(): Int = target.colorTextureId

                    // Loading and releasing are no-ops because the TextureTarget owns the GL
                    // texture and dispose destroys it through destroyBuffers.
                    override fun load(resourceManager: ResourceManager) = Unit

                    override fun releaseId() = Unit

                    // Ignores the arguments and always requests blur with mipmaps, so the mipmaps
                    // built after drawing are sampled.
                    override fun setFilter(blur: Boolean, mipmap: Boolean) {
                        super.setFilter(true, true)
                    }
                },
            )
            // A non-empty exhibit replaces the document with generated exhibit text, while the
            // document still takes part in the key.
            Entry(id, target).also { entry ->
                entry.draw(if (exhibit.isEmpty()) {
                    document
                } else {
                    PanelTextLayout.exhibit(exhibit)
                }, powered)
            }
        }.id
    }

    private fun Entry.draw(
        document: PanelDocument,
        powered: Boolean,
    ) {
        val minecraft = Minecraft.getInstance()
        // Pending vertices are drawn now, while the previous projection and target are still
        // active.
        minecraft.renderBuffers().bufferSource().endBatch()
        // The matrix is copied so that the saved value stays intact after setProjectionMatrix
        // replaces it below.
        val projection = Matrix4f(RenderSystem.getProjectionMatrix())
        val projectionSorting = RenderSystem.getVertexSorting()
        val fogStart = RenderSystem.getShaderFogStart()
        val fogEnd = RenderSystem.getShaderFogEnd()
        val colour = RenderSystem.getShaderColor().copyOf()
        val modelView = RenderSystem.getModelViewStack()
        modelView.pushMatrix()
        try {
            // Push the fog range out of reach so it does not tint the panel.
            RenderSystem.setShaderFogStart(Float.MAX_VALUE)
            RenderSystem.setShaderFogEnd(Float.MAX_VALUE)
            RenderSystem.setShaderColor(1F, 1F, 1F, 1F)
            // Clears the target to opaque black before anything is drawn.
            target.setClearColor(0F, 0F, 0F, 1F)
            target.clear(Minecraft.ON_OSX)
            target.bindWrite(true)
            // Maps x and y from 0 to SIZE with y pointing down. The model-view shift of -11000
            // puts z = 0 at depth 11000, midway between the near plane at 1000 and the far plane
            // at 21000, so layers offset by up to 10000 either way stay visible.
            RenderSystem.setProjectionMatrix(
                Matrix4f().setOrtho(0F, PanelTextLayout.SIZE.toFloat(), PanelTextLayout.SIZE.toFloat(), 0F, 1_000F, 21_000F),
                VertexSorting.ORTHOGRAPHIC_Z,
            )
            modelView.identity().translate(0F, 0F, -11_000F)
            RenderSystem.applyModelViewMatrix()
            val graphics = GuiGraphics(minecraft, minecraft.renderBuffers().bufferSource())
            // The 256-unit layout is drawn into the 512-pixel target at double density.
            NexusFontRaster.inTarget(2F) {
                PanelTextLayout.draw(graphics, document, powered)
            }
            // Flushes the buffered text into the target before the mipmaps are generated from it.
            graphics.flush()
            // setFilter binds this texture, so glGenerateMipmap on the next line acts on the
            // panel's colour buffer.
            minecraft.textureManager.getTexture(id).setFilter(true, true)
            GL30.glGenerateMipmap(GL11.GL_TEXTURE_2D)
        } finally {
            // Runs even if drawing throws, restoring the fog, colour, matrices and main target
            // saved above.
            RenderSystem.setShaderFogStart(fogStart)
            RenderSystem.setShaderFogEnd(fogEnd)
            RenderSystem.setShaderColor(colour[0], colour[1], colour[2], colour[3])
            modelView.popMatrix()
            RenderSystem.applyModelViewMatrix()
            RenderSystem.setProjectionMatrix(projection, projectionSorting)
            minecraft.mainRenderTarget.bindWrite(true)
        }
    }

    private fun Entry.dispose() {
        Minecraft.getInstance().textureManager.release(id)
        target.destroyBuffers()
    }

    override fun close() {
        entries.values.forEach { it.dispose() }
        entries.clear()
    }
}

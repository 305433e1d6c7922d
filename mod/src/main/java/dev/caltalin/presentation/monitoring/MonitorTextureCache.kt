/*
 * Renders monitoring dashboards into offscreen render targets that are registered as textures, and
 * returns the texture id for the caller to draw. texture() finds or creates a metric history per
 * network and a target entry per network and layout pair. It evicts old entries to stay under a
 * count and byte budget, then redraws through update() only when the typography, status or tick
 * calls for it. update() saves the global render state, draws into the target, rebuilds the
 * mipmaps and restores that state. close() frees every target.
 */
package dev.caltalin.presentation.monitoring

import com.mojang.blaze3d.pipeline.TextureTarget
import com.mojang.blaze3d.systems.RenderSystem
import com.mojang.blaze3d.vertex.VertexSorting
import dev.caltalin.application.monitoring.MetricHistory
import dev.caltalin.domain.monitoring.MonitorLayout
import dev.caltalin.infrastructure.monitoring.MonitorFrame
import dev.caltalin.presentation.theme.NexusFonts
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.renderer.texture.AbstractTexture
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.packs.resources.ResourceManager
import org.joml.Matrix4f
import org.lwjgl.opengl.GL30
import java.util.UUID

/** Caches rendered dashboard textures per network and layout and throttles their redraws. */
internal class MonitorTextureCache : AutoCloseable {
    /**
     * Holds one render target with what its last redraw used; tick stays Long.MIN_VALUE until the
     * first draw.
     */
    private class Entry(
        val id: ResourceLocation,
        val target: TextureTarget,
        val history: MetricHistory = MetricHistory(),
        var tick: Long = Long.MIN_VALUE,
        var status: String = "",
        var typography: String = "",
    ) {
        /**
         * Estimated GPU memory; for example a 512×512 target counts as 2,621,440 bytes.
         */
        val bytes get() = target.width.toLong() * target.height * ESTIMATED_BYTES_PER_PIXEL
    }

    /**
     * Access-ordered (third argument true), so every lookup moves the key to the end and the first
     * key is always the least recently used. One history is shared by all layouts of a network.
     */
    private val histories = LinkedHashMap<String, MetricHistory>(16, 0.75f, true)

    private val entries = LinkedHashMap<String, Entry>(16, 0.75f, true)

    /** Returns a monitor texture, refreshing it on status or typography change or every 20 ticks. */
    fun texture(frame: MonitorFrame, layout: MonitorLayout? = null): ResourceLocation {
        val identity = frame.network?.toString() ?: "disconnected"
        val history = histories[identity] ?: run {
            // Caps the map at 32 networks by dropping the least recently used one.
            if (histories.size == 32) histories.remove(histories.keys.first())
            MetricHistory().also { histories[identity] = it }
        }
        // A null layout uses the suffix "fixed", so fixed and modular dashboards of the same
        // network get separate entries.
        val key = identity + (layout?.toString() ?: "fixed")
        val entry = entries[key] ?: run {
            // Pixel size is the dashboard size in drawing units times PIXEL_SCALE; update()
            // projects in unscaled units, so each unit covers 2×2 pixels.
            val width = (if (layout != null) layout.width * ModularDashboard.CELL else MonitoringDashboard.SIZE) * PIXEL_SCALE
            val height = (if (layout != null) layout.height * ModularDashboard.CELL else MonitoringDashboard.SIZE) * PIXEL_SCALE
            val bytes = width.toLong() * height * ESTIMATED_BYTES_PER_PIXEL
            // Evict least recently used targets until both the entry cap and the byte budget allow the new one.
            while (entries.isNotEmpty() &&
                (entries.size >= 16 ||
                    entries.values.sumOf { it.bytes } + bytes > CACHE_BYTES)
            ) {
                // The loop also stops once the map is empty, so a target larger than the whole
                // budget is still created on its own.
                val oldest = entries.entries.first()
                // Frees the GL texture and framebuffer before the map entry is dropped.
                dispose(oldest.value)
                entries.remove(oldest.key)
            }
            val target = TextureTarget(width, height, true, Minecraft.ON_OSX)
            target.setFilterMode(GL30.GL_LINEAR)
            // A random path gives a fresh id even when a key is rebuilt after eviction.
            val id = ResourceLocation.fromNamespaceAndPath(
                "nexus_storage",
                "monitor/${UUID.randomUUID()}",
            )
            // Exposes the target's colour attachment; releaseId is a no-op, so dispose() frees the
            // GL objects through destroyBuffers instead.
            Minecraft.getInstance().textureManager.register(id, object : AbstractTexture() {
                override fun getId(): Int = target.colorTextureId

                override fun load(manager: ResourceManager) {}
                override fun releaseId() {}
                // Ignores the arguments and always asks for blurred, mipmapped sampling.
                override fun setFilter(blur: Boolean, mipmap: Boolean) {
                    super.setFilter(true, true)
                }
            })
            Entry(id, target, history).also { entries[key] = it }
        }
        // Example: with the last draw at tick 100 and the same status, tick 119 is skipped and
        // tick 120 redraws. A frame older than entry.tick redraws only on a typography change.
        val typography = NexusFonts.cacheKey()
        // A changed typography key forces a redraw regardless of the tick throttle.
        if (entry.typography != typography || (frame.tick >= entry.tick && (frame.status != entry.status ||
                entry.tick == Long.MIN_VALUE || frame.tick - entry.tick >= 20L))
        ) {
            entry.tick = frame.tick
            entry.status = frame.status
            entry.typography = typography
            // The history is fed only on redraws, so it samples at the redraw cadence.
            MonitoringDashboard.remember(entry.history, frame)
            update(entry, frame, layout)
        }
        return entry.id
    }

    private fun update(entry: Entry, frame: MonitorFrame, layout: MonitorLayout?) {
        val client = Minecraft.getInstance()
        // Flushes pending buffered geometry so it is not drawn into this texture.
        client.renderBuffers().bufferSource().endBatch()
        val projection = Matrix4f(RenderSystem.getProjectionMatrix())
        val sorting = RenderSystem.getVertexSorting()
        val fogStart = RenderSystem.getShaderFogStart()
        val fogEnd = RenderSystem.getShaderFogEnd()
        // Copied because the returned array is overwritten by the setShaderColor call below.
        val color = RenderSystem.getShaderColor().copyOf()
        val modelView = RenderSystem.getModelViewStack()
        // The push keeps identity() from destroying the caller's model-view matrix.
        modelView.pushMatrix()
        try {
            // Disable distance fog while drawing into the texture.
            RenderSystem.setShaderFogStart(Float.MAX_VALUE)
            RenderSystem.setShaderFogEnd(Float.MAX_VALUE)
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
            entry.target.setClearColor(0f, 0f, 0f, 1f)
            entry.target.clear(Minecraft.ON_OSX)
            entry.target.bindWrite(true)
            // Top-left origin in dashboard units; the -11000 translation below puts z=0 at depth
            // 11000, inside the 1000–21000 range.
            RenderSystem.setProjectionMatrix(
                Matrix4f().setOrtho(
                    0f,
                    if (layout != null) layout.width * ModularDashboard.CELL.toFloat() else MonitoringDashboard.SIZE.toFloat(),
                    if (layout != null) layout.height * ModularDashboard.CELL.toFloat() else MonitoringDashboard.SIZE.toFloat(),
                    0f,
                    1000f,
                    21000f,
                ),
                VertexSorting.ORTHOGRAPHIC_Z,
            )
            modelView.identity().translate(0f, 0f, -11000f)
            RenderSystem.applyModelViewMatrix()
            val graphics = GuiGraphics(client, client.renderBuffers().bufferSource())
            if (layout == null) {
                MonitoringDashboard.draw(GuiMonitorCanvas(graphics, NexusFonts.font), frame, entry.history)
            } else {
                ModularDashboard.draw(graphics, NexusFonts.font, frame, entry.history, layout)
            }
            graphics.flush()
            // Keep linear, mipmapped sampling and regenerate the mips after every rebuild.
            client.textureManager.getTexture(entry.id).setFilter(true, true)
            GL30.glGenerateMipmap(GL30.GL_TEXTURE_2D)
        } finally {
            RenderSystem.setShaderFogStart(fogStart)
            RenderSystem.setShaderFogEnd(fogEnd)
            RenderSystem.setShaderColor(color[0], color[1], color[2], color[3])
            modelView.popMatrix()
            RenderSystem.applyModelViewMatrix()
            RenderSystem.setProjectionMatrix(projection, sorting)
            client.mainRenderTarget.bindWrite(true)
        }
    }

    private fun dispose(entry: Entry) {
        Minecraft.getInstance().textureManager.release(entry.id)
        entry.target.destroyBuffers()
    }

    /**
     * Empties both maps, so the cache can still be used after closing.
     */
    override fun close() {
        entries.values.forEach(::dispose)
        entries.clear()
        histories.clear()
    }

    private companion object {
        const val PIXEL_SCALE = 2
        const val ESTIMATED_BYTES_PER_PIXEL = 10L
        /**
         * 64 MiB, or about 6.7 million pixels at the estimated 10 bytes each.
         */
        const val CACHE_BYTES = 64L * 1024 * 1024
    }
}

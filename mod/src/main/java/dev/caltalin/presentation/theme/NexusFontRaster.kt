/*
 * Draws text so that, while the Nexus font is selected, default-font glyphs come from the prepared
 * density profile nearest the real on-screen pixels per text unit. Each draw call goes through
 * raster, which measures the matrix scale, sets the shared companion field density for that call
 * only, and snaps axis-aligned text to whole pixels. The glyph provider reads density when Font
 * asks it for a font set, so the profile that raster picks decides the glyphs. inTarget can
 * replace the window GUI scale for everything drawn inside it.
 */
package dev.caltalin.presentation.theme

import dev.caltalin.presentation.terminal.TerminalPreferences
import kotlin.math.abs
import kotlin.math.sqrt
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.Font
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.network.chat.Style
import net.minecraft.resources.ResourceLocation
import net.minecraft.util.FormattedCharSequence
import org.joml.Matrix4f

/**
 * Font that, while the Nexus font is selected, picks the prepared density profile closest to the
 * current pixel size and snaps axis-aligned text to whole pixels.
 */
class NexusFontRaster : Font({ requested ->
    val selected = if (requested == Style.DEFAULT_FONT && TerminalPreferences.font.get() == NexusFonts.Choice.NEXUS) profiles.getValue(density) else requested
    Minecraft.getInstance().font.getFontSet(selected)
}, false) {
    override fun drawInBatch(text: String, x: Float, y: Float, color: Int, shadow: Boolean, matrix: Matrix4f, buffers: MultiBufferSource, mode: DisplayMode, background: Int, light: Int, bidi: Boolean): Int =
        raster(matrix, x, y) { alignedX, alignedY -> super.drawInBatch(text, alignedX, alignedY, color, shadow, matrix, buffers, mode, background, light, bidi) }

    override fun drawInBatch(text: FormattedCharSequence, x: Float, y: Float, color: Int, shadow: Boolean, matrix: Matrix4f, buffers: MultiBufferSource, mode: DisplayMode, background: Int, light: Int): Int =
        raster(matrix, x, y) { alignedX, alignedY -> super.drawInBatch(text, alignedX, alignedY, color, shadow, matrix, buffers, mode, background, light) }

    private inline fun raster(matrix: Matrix4f, x: Float, y: Float, draw: (Float, Float) -> Int): Int {
        if (TerminalPreferences.font.get() != NexusFonts.Choice.NEXUS) return draw(x, y)
        val pixels = pixelsPerUnit
        // Length of the matrix x-axis times pixels per unit gives device pixels per text unit; for
        // example, scale 0.75 at GUI scale 2 gives 1.5.
        val actual = sqrt(matrix.m00() * matrix.m00() + matrix.m01() * matrix.m01() + matrix.m02() * matrix.m02()) * pixels; val previous = density
        // Keys are in hundredths, so 1.5 becomes 150 and picks profile 150. On a tie, such as
        // 62.5, minBy keeps the first key in list order, which is 60.
        density = profiles.keys.minBy { abs(it - actual * 100f) }
        // Snap only axis-aligned transforms; any other transform keeps its full matrix.
        val aligned = abs(matrix.m01()) < 0.0001f && abs(matrix.m10()) < 0.0001f && abs(matrix.m00()) > 0.001f && abs(matrix.m11()) > 0.001f
        // For example, with m00 1, m30 0.3, x 10 and pixels 2: 20.6 rounds to 21, then 10.5 − 0.3
        // gives x 10.2, which lands on a whole device pixel.
        val alignedX = if (aligned) (kotlin.math.round((matrix.m00() * x + matrix.m30()) * pixels) / pixels - matrix.m30()) / matrix.m00() else x
        // Y is snapped at the baseline and then shifted back to the top of the line.
        val alignedY = if (aligned) (kotlin.math.round((matrix.m11() * (y + baseline) + matrix.m31()) * pixels) / pixels - matrix.m31()) / matrix.m11() - baseline else y
        // The finally block restores density even if draw throws, so nested or later draws see the
        // earlier profile.
        try { return draw(alignedX, alignedY) } finally { density = previous }
    }

    companion object {
        private val profiles: Map<Int, ResourceLocation> = listOf(60, 65, 70, 75, 80, 85, 100, 120, 130, 140, 150, 160, 170, 180, 195, 200, 210, 225, 240, 255, 260, 280, 300, 320, 340, 400, 450, 600, 800).associateWith { ResourceLocation.fromNamespaceAndPath("nexus_storage", "density/$it") }
        private const val baseline = 7f
        /**
         * Used by lookups made outside raster.
         */
        private var density = 200
        /**
         * Null means the window's GUI scale applies.
         */
        private var targetPixelScale: Float? = null

        /** Runs [draw] with a fixed pixels-per-unit instead of the window's GUI scale. */
        fun <T> inTarget(pixelsPerUnit: Float, draw: () -> T): T {
            val previous = targetPixelScale
            targetPixelScale = pixelsPerUnit
            // Restoring the earlier value lets inTarget calls nest.
            try { return draw() } finally { targetPixelScale = previous }
        }
        val pixelsPerUnit: Float get() = targetPixelScale ?: Minecraft.getInstance().window.guiScale.toFloat()
    }
}

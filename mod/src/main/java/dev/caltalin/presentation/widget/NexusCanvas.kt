package dev.caltalin.presentation.widget

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.renderer.RenderType

/** Vector shapes in the current pose, sent as GUI quads so they keep sub-pixel positions. */
object NexusCanvas {
    /**
     * The outline always has 20 points, 5 per corner. With radius 0 each corner collapses to one
     * repeated point, giving a plain rectangle.
     */
    fun rounded(graphics: GuiGraphics, x: Float, y: Float, width: Float, height: Float, radius: Float, color: Int) {
        // The radius is capped at half the shorter side, so a square with radius 1 of size 2 is a
        // round dot.
        val r = radius.coerceIn(0f, minOf(width, height) / 2)
        val outline = ArrayList<Pair<Float, Float>>()
        // Corners go clockwise from the top-left; each corner is a quarter arc of 4 segments
        // around a centre r in from both edges. Screen y points down, so angle 1.5π is up.
        listOf(x + r to y + r, x + width - r to y + r, x + width - r to y + height - r, x + r to y + height - r)
            .forEachIndexed { corner, (centerX, centerY) ->
                for (step in 0..4) {
                    // For corner 0, step 0 gives π (pointing left) and step 4 gives 1.5π (up).
                    // Each later corner starts another 0.5π on.
                    val angle = PI * (1 + corner * 0.5 + step / 8.0)
                    // The last point of one corner and the first of the next are joined by the
                    // straight side between them.
                    outline += (centerX + cos(angle) * r).toFloat() to (centerY + sin(angle) * r).toFloat()
                }
            }
        // The outline is convex, so it is filled as a fan from the centre, one degenerate quad
        // per edge.
        val center = x + width / 2 to y + height / 2
        outline.forEachIndexed { index, point ->
            val next = outline[(index + 1) % outline.size]
            // RenderType.gui takes quads, so the third point is repeated to make a triangle.
            quad(graphics, listOf(center, point, next, next), color)
        }
    }

    fun line(graphics: GuiGraphics, x1: Float, y1: Float, x2: Float, y2: Float, color: Int, thickness: Float = 1f) {
        val length = hypot(x2 - x1, y2 - y1)
        // Avoids dividing by zero; a zero-length line draws nothing.
        if (length == 0f) return
        // Half the thickness to each side, perpendicular to the line.
        val offsetX = -(y2 - y1) / length * thickness / 2
        val offsetY = (x2 - x1) / length * thickness / 2
        quad(graphics, listOf(x1 + offsetX to y1 + offsetY, x2 + offsetX to y2 + offsetY, x2 - offsetX to y2 - offsetY, x1 - offsetX to y1 - offsetY), color)
    }

    /**
     * A soft drop shadow around a box: four rounded layers, each one pixel wider and a pixel lower
     * than the box, so the translucent black adds up to dark at the edge and fades outward.
     */
    fun shadow(graphics: GuiGraphics, x: Int, y: Int, width: Int, height: Int, radius: Float) {
        for (spread in 4 downTo 1) {
            // Larger layers also cover the area under the smaller ones, so the middle is covered
            // four times and the outer ring once.
            rounded(graphics, x - spread.toFloat(), y - spread + 1f, width + spread * 2f, height + spread * 2f, radius + spread, 0x14000000)
        }
    }

    /** Points are four x to y pairs in perimeter order. */
    fun quad(graphics: GuiGraphics, points: List<Pair<Float, Float>>, color: Int) {
        val consumer = graphics.bufferSource().getBuffer(RenderType.gui())
        // The current pose matrix is applied, so a caller's pushPose and translate move these
        // shapes too.
        val pose = graphics.pose().last().pose()
        points.forEach { (x, y) -> consumer.addVertex(pose, x, y, 0f).setColor(color) }
    }
}

/*
 * Works in a square of SIZE units: each line may be at most 224 units wide at scale 1.5. The fits
 * check tests a line against both domain validity and that width. The exhibit builder wraps
 * translated title and description text into a PanelDocument. The draw step paints the background
 * and, when powered, each line centred on its own row.
 */
package dev.caltalin.presentation.signage

import dev.caltalin.domain.signage.PanelDocument
import dev.caltalin.presentation.theme.NexusFonts
import dev.caltalin.presentation.theme.NexusTheme
import dev.caltalin.presentation.widget.NexusTypography
import kotlin.math.min
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component

// Lays out and draws the text of a fixed-size information panel.
object PanelTextLayout {
    const val SIZE = 256
    /**
     * Leaves a 16-unit margin on each side of the 256-unit panel.
     */
    const val TEXT_WIDTH = 224
    const val LINE_HEIGHT = 26
    const val TEXT_SCALE = 1.5F

    fun fits(value: String): Boolean =
        PanelDocument.validLine(value) &&
            NexusFonts.font.width(value) * TEXT_SCALE <= TEXT_WIDTH

    /**
     * Pads with blank lines and then truncates, so 3 wrapped rows become exactly LINES lines, with
     * the rest left blank.
     */
    fun exhibit(id: String): PanelDocument = PanelDocument((
        exhibitLines(id).take(PanelDocument.LINES) +
            List(PanelDocument.LINES) { "" }
    ).take(PanelDocument.LINES))

    /**
     * For "ns:foo_guide" the name is "foo_guide" and the title key is
     * "demo.nexus_storage.foo_guide.title". A title paragraph, one blank row and the wrapped
     * description follow each other. An id without a colon is used whole.
     */
    fun exhibitLines(id: String): List<String> {
        val name = id.substringAfter(':')
        // Guides take their title from the demo translation family.
        val title = if (name.endsWith("_guide")) {
            "demo.nexus_storage.$name.title"
        } else {
            "block.nexus_storage.$name"
        }
        return listOf(
            Component.translatable(title).string,
            "",
            Component.translatable("demo.nexus_storage.$name").string,
        ).flatMap { paragraph ->
            if (paragraph.isEmpty()) {
                listOf("")
            } else {
                wrap(paragraph)
            }
        }
    }

    /**
     * Rows are at most 149 units wide, which is 223.5 at TEXT_SCALE and stays within TEXT_WIDTH,
     * and no longer than MAX_LINE_LENGTH. A zero count means the first character alone is too
     * wide, so one whole code point is taken to keep progressing. A space found at or before the
     * cut is used only past half the row: with a count of 20, a space at 15 breaks there, while a
     * space at 8 leaves a hard break at 20.
     */
    private fun wrap(value: String): List<String> {
        val lines = ArrayList<String>()
        var rest = value
        while (rest.isNotEmpty()) {
            var count = NexusFonts.font.plainSubstrByWidth(rest, 149)
                .length
                .coerceAtMost(PanelDocument.MAX_LINE_LENGTH)
            if (count == 0) count = Character.charCount(rest.codePointAt(0))
            if (count < rest.length) {
                val space = rest.lastIndexOf(' ', count)
                if (space > count / 2) count = space
            }
            // Never orphan half a UTF-16 surrogate pair across wrapped rows.
            if (count > 0 && Character.isHighSurrogate(rest[count - 1])) count--
            lines += rest.substring(0, count).trimEnd()
            rest = rest.substring(count).trimStart()
        }
        return lines
    }

    fun draw(graphics: GuiGraphics, document: PanelDocument, powered: Boolean) {
        graphics.fill(0, 0, SIZE, SIZE, NexusTheme.Background.void)
        // An unpowered panel shows only the background.
        if (!powered) return
        document.lines.forEachIndexed { index, line ->
            val natural = NexusFonts.font.width(line)
            // Wide lines shrink to fit: a 200-unit line gets min(1.5, 224/200) = 1.12. An empty
            // line divides by 1 rather than 0.
            val scale = min(TEXT_SCALE, TEXT_WIDTH.toFloat() / natural.coerceAtLeast(1))
            graphics.pose().pushPose()
            // Each row is centred horizontally at x 128, with its baseline row starting at y 28
            // and stepping 26 units per line.
            graphics.pose().translate(
                SIZE / 2F,
                (28 + index * LINE_HEIGHT).toFloat(),
                0F,
            )
            graphics.pose().scale(scale, scale, 1F)
            NexusTypography.centered(
                graphics,
                Component.literal(line),
                0F,
                0F,
                maxOf(TEXT_WIDTH, natural),
                0xFF shl 24 or document.color,
            )
            graphics.pose().popPose()
        }
    }
}

/*
 * Provides a single-line input for one panel line, 248 wide and capped at the panel's maximum line
 * length. Text without line breaks is inserted one code point at a time, so as much as fits is
 * kept. Text with line breaks bypasses the field and goes, with its breaks normalised to "\n", to
 * the multiline callback.
 */
package dev.caltalin.presentation.signage

import dev.caltalin.domain.signage.PanelDocument
import dev.caltalin.presentation.widget.NexusSearchField
import net.minecraft.client.gui.Font
import net.minecraft.network.chat.Component

class PanelLineInput(
    font: Font,
    x: Int,
    y: Int,
    label: Component,
    private val multiline: (String) -> Unit,
) : NexusSearchField(font, x, y, 248, PanelDocument.MAX_LINE_LENGTH, label) {
    override fun insertText(text: String) {
        if (!text.contains('\n') && !text.contains('\r')) {
            // Inserting whole code points keeps surrogate pairs together.
            val points = text.codePoints().iterator()
            while (points.hasNext()) {
                val character = String(Character.toChars(points.nextInt()))
                val previous = value
                val cursor = cursorPosition
                super.insertText(character)
                // Stop once the field is full; a character the field drops is skipped.
                if (previous == value && cursor == cursorPosition && value.length >= PanelDocument.MAX_LINE_LENGTH) break
            }
            return
        }
        // "\r\n" is replaced before a lone '\r', so "a\r\nb" becomes "a\nb" rather than gaining an
        // empty line.
        multiline(text.replace("\r\n", "\n").replace('\r', '\n'))
    }
}

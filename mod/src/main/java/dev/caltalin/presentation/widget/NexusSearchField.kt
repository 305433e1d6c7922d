package dev.caltalin.presentation.widget

import dev.caltalin.presentation.theme.NexusTheme
import net.minecraft.client.gui.Font
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.EditBox
import net.minecraft.network.chat.Component

open class NexusSearchField(font: Font, x: Int, y: Int, width: Int, maxLength: Int, label: Component = Component.translatable("gui.nexus_storage.search")) :
    EditBox(font, x, y, width, 20, label) {
    init {
        // The length limit is set before the colours and hint. Label doubles as the placeholder
        // hint shown while empty.
        setMaxLength(maxLength)
        setTextColor(NexusTheme.Text.primary)
        setTextColorUneditable(NexusTheme.Text.disabled)
        setHint(label)
        // Borderless because the surrounding UI draws its own frame.
        setBordered(false)
    }

    /** The frame drawn behind the field: x, y, width and height, or null when the owner draws its own. */
    private var frame: IntArray? = null

    /**
     * Draws a panel frame behind the field and moves the field inside it, so its text is centred
     * vertically in the frame (the 8-pixel glyph height of the borderless box) and a click
     * anywhere below the text top still lands on it. Returns the field for chaining.
     */
    fun frame(x: Int, y: Int, width: Int, height: Int): NexusSearchField {
        frame = intArrayOf(x, y, width, height)
        val inset = (height - 8) / 2
        this.y = y + inset
        this.height = height - inset
        return this
    }

    override fun renderWidget(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        frame?.let { (x, y, width, height) ->
            NexusPanel.draw(graphics, x, y, width, height, NexusTheme.Background.surface, if (isFocused) NexusTheme.Border.accent else NexusTheme.Border.subtle)
        }
        super.renderWidget(graphics, mouseX, mouseY, partialTick)
    }
}

package dev.caltalin.presentation.widget

import dev.caltalin.presentation.theme.NexusTheme
import net.minecraft.client.gui.Font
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
}

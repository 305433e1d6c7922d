/*
 * Supplies a font that replaces the default font with the nexus_storage interface font when the
 * terminal preference is NEXUS, plus a cache key that reload changes by bumping revision.
 */
package dev.caltalin.presentation.theme

import dev.caltalin.presentation.terminal.TerminalPreferences
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.Font
import net.minecraft.network.chat.Style
import net.minecraft.resources.ResourceLocation

object NexusFonts {
    enum class Choice { MINECRAFT, NEXUS }

    private val nexus = ResourceLocation.fromNamespaceAndPath("nexus_storage", "interface")
    var revision = 0L
        private set
    val font: Font by lazy {
        // The Font is built once, but this lambda rereads the preference on each lookup, so
        // switching needs no rebuild.
        Font({ requested ->
            val selected = if (requested == Style.DEFAULT_FONT && TerminalPreferences.font.get() == Choice.NEXUS) nexus else requested
            Minecraft.getInstance().font.getFontSet(selected)
        }, false)
    }
    fun reload() { revision++ }
    fun cacheKey(): String {
        val options = Minecraft.getInstance().options
        return "${TerminalPreferences.font.get()}:${options.forceUnicodeFont().get()}:${options.languageCode}:$revision"
    }
}

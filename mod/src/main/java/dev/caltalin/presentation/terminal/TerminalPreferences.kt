/*
 * Holds the client-side terminal settings in one NeoForge config spec and saves each change as
 * soon as it is made.
 */
package dev.caltalin.presentation.terminal

import dev.caltalin.presentation.theme.NexusFonts
import net.minecraft.client.Minecraft
import net.neoforged.neoforge.common.ModConfigSpec

object TerminalPreferences {
    private val builder = ModConfigSpec.Builder()
    val compactAmounts: ModConfigSpec.BooleanValue = builder
        .define("terminalCompactAmounts", true)
    val resourceTooltips: ModConfigSpec.BooleanValue = builder
        .define("terminalResourceTooltips", true)
    val animations: ModConfigSpec.BooleanValue = builder
        .define("terminalAnimations", true)
    val font: ModConfigSpec.EnumValue<NexusFonts.Choice> = builder
        .defineEnum("terminalFont", NexusFonts.Choice.NEXUS)
    val spec: ModConfigSpec = builder.build()

    val switches = listOf(
        "animations" to animations
    )

    fun toggle(value: ModConfigSpec.BooleanValue) {
        value.set(!value.get())
        spec.save()
    }

    fun cycleFont() {
        val values = NexusFonts.Choice.entries
        font.set(values[(font.get().ordinal + 1) % values.size])
        spec.save()
    }

    fun cycleGuiScale(client: Minecraft) {
        val option = client.options.guiScale()
        val maximum = client.window.calculateScale(0, client.isEnforceUnicode)
        val reasonableMaximum = minOf(
            client.window.width / 432,
            client.window.height / 256
        ).coerceAtLeast(1)
        // Candidates run from 1 up to one below the smaller of the window's own limit and one
        // 432x256 area per step, then 0 for automatic; a 1920x1080 window with a limit of 5 gives
        // 1, 2, 3, 0.
        val range = (1..<minOf(maximum, reasonableMaximum)).toList() + 0
        // An unlisted current scale gives indexOf -1, so the cycle restarts at the first entry.
        option.set(range[(range.indexOf(option.get()) + 1) % range.size])
        client.options.save()
        client.resizeDisplay()
    }
}

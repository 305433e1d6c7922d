/*
 * Lists a machine's settings and cycles each one. Init builds one button per setting present at
 * that moment, and a click sends MACHINE_SETTING with the next choice index. Tick adopts a machine
 * readout with the same id from the terminal's menu and refreshes every button. Each click looks
 * its setting up by index at click time, so it acts on the latest readout rather than the one
 * present at init.
 */
package dev.caltalin.presentation.terminal

import dev.caltalin.infrastructure.network.MachineReadout
import dev.caltalin.infrastructure.network.TerminalAction
import dev.caltalin.presentation.theme.NexusTheme
import dev.caltalin.presentation.widget.NexusButton
import dev.caltalin.presentation.widget.NexusPanel
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component

/**
 * A machine's own settings, one row each: its label and a button showing the choice made, which
 * asks the server for the next choice. The server answers with the machine's readout, which
 * replaces the one shown. Back returns to the machine screen.
 */
class NexusMachineConfigurationScreen(
    previous: NexusMachineScreen,
    parent: NexusTerminalScreen,
    private var data: MachineReadout,
) : TerminalDialogScreen(Component.translatable("gui.nexus_storage.machine.configuration.title"), parent, 320, 214, previous) {
    /**
     * Button i belongs to settings[i]. The list is cleared in init because init can run more than
     * once, for example on a window resize, and the widgets are rebuilt each time.
     */
    private val choices = mutableListOf<NexusButton>()

    override fun init() {
        super.init()
        choices.clear()
        data.settings.forEachIndexed { index, _ ->
            choices += addRenderableWidget(NexusButton(left + 160, top + 36 + index * 24, 148, Component.empty()) {
                val setting = data.settings[index]
                // The next choice wraps around: with three choices and 2 selected, it sends 0.
                parent.send(TerminalAction.MACHINE_SETTING, query = setting.id, quantity = (setting.selected + 1) % setting.choices.size, token = data.id)
            })
        }
        addRenderableWidget(NexusButton(left + 12, top + 182, 100, text("back")) { onClose() })
        // Buttons are built with empty labels, and this fills in each one's current choice.
        update()
    }

    private fun update() {
        choices.forEachIndexed { index, button ->
            val setting = data.settings.getOrNull(index)
            button.visible = setting != null
            // Only an editable setting on an available machine can be clicked.
            button.active = setting?.editable == true && data.available
            button.message = setting?.choices?.getOrNull(setting.selected) ?: Component.empty()
        }
    }

    override fun tick() {
        if (minecraft!!.player?.containerMenu != parent.menu) { minecraft!!.setScreen(null); return }
        // Readouts for other machines, and payloads without a machine readout, leave the screen
        // unchanged.
        parent.menu.takePreview()?.machine?.takeIf { it.id == data.id }?.let {
            data = it
            update()
        }
    }

    override fun renderBackground(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        renderTransparentBackground(graphics)
        NexusPanel.draw(graphics, left, top, 320, 214, NexusTheme.Background.base, NexusTheme.Border.accent)
        graphics.renderItem(data.item, left + 12, top + 12)
        graphics.drawString(font, title, left + 40, top + 16, NexusTheme.Text.accent, false)
        data.settings.forEachIndexed { index, setting ->
            graphics.drawString(font, font.plainSubstrByWidth(setting.label.string, 140), left + 12, top + 42 + index * 24,
                if (setting.editable) NexusTheme.Text.primary else NexusTheme.Text.tertiary, false)
        }
    }
}

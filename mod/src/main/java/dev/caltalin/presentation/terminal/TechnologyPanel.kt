/*
 * Shows the terminal view's technology stages as a row of up to seven item buttons plus a detail
 * panel for the selected stage. widgets() must run first: it records the origin and builds the
 * buttons, whose clicks set the selection and call update() to refresh every button. draw() and
 * tooltip() then read that same selected stage, and both do nothing outside technology mode.
 */
package dev.caltalin.presentation.terminal

import dev.caltalin.application.format.DisplayAmounts
import dev.caltalin.infrastructure.menu.NexusTerminalMenu
import dev.caltalin.infrastructure.menu.TerminalLayout
import dev.caltalin.infrastructure.network.TechnologyStageReadout
import dev.caltalin.infrastructure.network.TerminalMode
import dev.caltalin.presentation.theme.NexusTheme
import dev.caltalin.presentation.widget.NexusItemButton
import dev.caltalin.presentation.widget.NexusPanel
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.Font
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.AbstractWidget
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.world.item.ItemStack

class TechnologyPanel(
    private val menu: NexusTerminalMenu,
    private val font: Font
) {
    private val buttons = mutableListOf<NexusItemButton>()
    /**
     * Not clamped to the stage count; when it points past the last stage, draw() and the item
     * tooltips show nothing.
     */
    private var selected = 0
    private var left = 0
    private var top = 0

    private val visible: Boolean
        get() = menu.view?.mode == TerminalMode.TECHNOLOGY

    private val stages: List<TechnologyStageReadout>
        get() = menu.view?.technology.orEmpty()

    fun widgets(left: Int, top: Int): List<AbstractWidget> {
        this.left = left
        this.top = top
        // Clearing keeps exactly seven buttons when widgets() runs again, and the list itself is
        // returned, so update() later changes the same widgets the caller received.
        buttons.clear()
        for (index in 0 until 7) buttons += NexusItemButton(left + 150 + index * 32, top + 28, 24) {
            selected = index
            update()
        }
        return buttons
    }

    fun update() {
        buttons.forEachIndexed { index, button ->
            val stage = stages.getOrNull(index)
            // With three stages, buttons 3 to 6 stay hidden; stages past the seventh never get a
            // button.
            button.visible = visible && stage != null
            button.item = stage?.icon ?: ItemStack.EMPTY
            button.setMessage(stage?.let { text("stage_${it.generation}") } ?: Component.empty())
            button.isSelected = selected == index
            button.available = stage?.available ?: false
        }
    }

    fun draw(graphics: GuiGraphics) {
        if (!visible) return
        val stage = stages.getOrNull(selected) ?: return
        // Drawn relative to the screen origin; tooltip() maps the mouse into the same space.
        val x = TerminalLayout.gridX
        val y = TerminalLayout.gridY
        NexusPanel.draw(graphics, x, y, TerminalVisualLayout.contentWidth, 106)
        graphics.drawString(font, text("stage_${stage.generation}"), x + 6, y + 6, NexusTheme.Text.accent, false)
        // The first match wins: generation 1 reads hand_crafting even when unavailable, and an
        // unavailable stage with all machines present but a module missing reads missing_module;
        // compute is blamed only when every machine and module is available.
        val state = when {
            stage.generation == 1 -> "hand_crafting"
            stage.available -> "ready"
            stage.machines.any { !it.available } -> "missing_machine"
            stage.modules.any { !it.available } -> "missing_module"
            else -> "missing_compute"
        }
        // Colour follows availability alone, so an unavailable generation 1 stage shows
        // hand_crafting in the warning colour.
        graphics.drawString(
            font,
            text(state),
            x + 6,
            y + 20,
            if (stage.available) NexusTheme.Status.success else NexusTheme.Status.warning,
            false
        )

        stage.machines.forEachIndexed { index, machine ->
            icon(graphics, machine.item, x + 6 + index * 22, MACHINE_Y, machine.available)
        }
        stage.modules.forEachIndexed { index, module ->
            icon(graphics, module.item, x + 6 + index * 22, MODULE_Y, module.available)
        }
        graphics.drawString(
            font,
            text("compute", DisplayAmounts.decimal(stage.availableCompute), stage.minimumCompute),
            x + 110,
            MACHINE_Y + 6,
            NexusTheme.Text.secondary,
            false
        )
        graphics.drawString(font, text("equipment"), x + 6, HARDWARE_Y + 6, NexusTheme.Text.secondary, false)
        stage.hardware.forEachIndexed { index, item ->
            icon(graphics, item, x + 88 + index * 22, HARDWARE_Y, true)
        }
    }

    fun tooltip(graphics: GuiGraphics, mouseX: Int, mouseY: Int) {
        if (!visible) return
        // A hovered stage button wins and returns early, so its label never stacks with an item
        // tooltip.
        buttons.firstOrNull { it.visible && it.isMouseOver(mouseX.toDouble(), mouseY.toDouble()) }?.let {
            graphics.renderTooltip(font, it.message, mouseX, mouseY)
            return
        }
        val stage = stages.getOrNull(selected) ?: return
        // Subtracting the origin saved by widgets() puts the mouse in the same space as the hit
        // boxes below.
        val x = mouseX - left
        val y = mouseY - top
        // Machines are checked before modules and modules before hardware; hardware entries are
        // item stacks already, so no .item is read for them.
        val item = stage.machines.withIndex().firstOrNull { within(x, y, 110 + it.index * 22, MACHINE_Y) }?.value?.item
            ?: stage.modules.withIndex().firstOrNull { within(x, y, 110 + it.index * 22, MODULE_Y) }?.value?.item
            ?: stage.hardware.withIndex().firstOrNull { within(x, y, 192 + it.index * 22, HARDWARE_Y) }?.value
        if (item != null) {
            graphics.renderComponentTooltip(
                font,
                Screen.getTooltipFromItem(Minecraft.getInstance(), item),
                mouseX,
                mouseY
            )
        }
    }

    private fun within(x: Int, y: Int, bx: Int, by: Int): Boolean {
        // Inclusive 20 px square, the icon frame's size: with bx = 110, x = 129 hits and x = 130
        // misses.
        return x in bx..(bx + 19) && y in by..(by + 19)
    }

    private fun icon(graphics: GuiGraphics, item: ItemStack, x: Int, y: Int, available: Boolean) {
        NexusPanel.draw(
            graphics,
            x,
            y,
            20,
            20,
            NexusTheme.Background.void,
            if (available) NexusTheme.Border.default else NexusTheme.Status.warning
        )
        // The 2 px inset centres a 16 px item in the 20 px frame.
        graphics.renderItem(item, x + 2, y + 2)
    }

    /**
     * text("ready") resolves gui.nexus_storage.technology.ready, with values filling the
     * translation's arguments in order.
     */
    private fun text(key: String, vararg values: Any): MutableComponent =
        Component.translatable("gui.nexus_storage.technology.$key", *values)

    private companion object {
        // Modules sit at 108 and hardware at 132, leaving 2 px and 4 px below each 20 px icon row.
        const val MACHINE_Y = 86
        const val MODULE_Y = MACHINE_Y + 22
        const val HARDWARE_Y = MODULE_Y + 24
    }
}

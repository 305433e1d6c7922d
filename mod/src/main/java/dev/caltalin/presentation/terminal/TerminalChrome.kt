/*
 * Draws the fixed chrome of the terminal screen: background panels and dividers, the identity
 * header, mode headings, the sidebar with section titles and energy reserve, and a preview of the
 * selected resource. Both drawing methods read the NexusTerminalMenu afresh on every call. Both
 * stop before the page chrome when the menu is on its local page. The preview is drawn only in
 * storage or crafting mode while storage is online. The companion's navigation order and
 * navigationY place each mode's sidebar entry below the workspace, infrastructure or preferences
 * title that labels draws.
 */
package dev.caltalin.presentation.terminal

import dev.caltalin.application.format.DisplayAmounts
import dev.caltalin.domain.network.NodeRole
import dev.caltalin.infrastructure.menu.NexusTerminalMenu
import dev.caltalin.infrastructure.network.StorageStatus
import dev.caltalin.infrastructure.network.TerminalMode
import dev.caltalin.presentation.theme.NexusFonts
import dev.caltalin.presentation.theme.NexusTheme
import dev.caltalin.presentation.widget.NexusIdentityHeader
import dev.caltalin.presentation.widget.NexusProgressBar
import dev.caltalin.presentation.widget.NexusResourceIcon
import dev.caltalin.presentation.widget.NexusTypography

import net.minecraft.client.gui.GuiGraphics
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.network.chat.Component

/** Draws terminal labels and geometry. */
class TerminalChrome(private val menu: NexusTerminalMenu) {
    /** Desktop terminals add global infrastructure and energy chrome. */
    private val global get() = menu.device?.role == NodeRole.TERMINAL

    /**
     * Fills the sidebar panel, then adds one-pixel rules: the sidebar's right edge at x 120, the
     * line under the header at y 43, and a divider across the content area at y 306.
     */
    fun background(graphics: GuiGraphics) {
        if (menu.localPage) return
        graphics.fill(1, 44, 120, 423, NexusTheme.Background.void)
        graphics.fill(120, 44, 121, 423, NexusTheme.Border.subtle)
        graphics.fill(1, 43, 687, 44, NexusTheme.Border.subtle)
        graphics.fill(132, 306, 668, 307, NexusTheme.Border.subtle)
    }

    fun labels(graphics: GuiGraphics, title: Component, selected: Int) {
        // online is false when there is no view; a missing status then uses the "connecting"
        // label.
        val view = menu.view; val online = view?.status == StorageStatus.ONLINE
        // With no device or a blank network name, the header gets an empty subtitle; its last flag
        // is true only when the device has wireless data.
        NexusIdentityHeader.draw(graphics, 0, 0, 688, title,
            menu.device?.networkName?.takeIf { it.string.isNotEmpty() } ?: Component.empty(),
            label("status.${view?.status?.name?.lowercase() ?: "connecting"}"), online, menu.device?.wireless != null)
        // On the local page only the header is drawn.
        if (menu.localPage) return
        // A missing view counts as storage mode for the heading, but the storage block below tests
        // view?.mode directly, so it is skipped when there is no view.
        val mode = view?.mode ?: TerminalMode.STORAGE
        // The servers page has no heading here.
        if (mode != TerminalMode.SERVERS) {
            text(graphics, label("tab.${mode.name.lowercase()}"), 132, 62, 410, NexusTheme.Text.primary, 1.5f)
        }
        // The subtitle and the whole sidebar appear only on desktop terminals, where the device
        // role is TERMINAL.
        if (global && mode != TerminalMode.SERVERS) {
            text(graphics, label("chrome.subtitle.${mode.name.lowercase()}"), 132, 84, 528, NexusTheme.Text.tertiary)
        }
        if (global) {
            section(graphics, "workspace", 52); section(graphics, "infrastructure", 170)
            section(graphics, "preferences", 270)
            graphics.fill(1, 364, 120, 365, NexusTheme.Border.subtle)
            text(graphics, label("chrome.reserve"), 16, 374, 92, NexusTheme.Text.tertiary, .65f)
            text(graphics, Component.literal("${menu.energy.stored.compact()} / ${menu.energy.capacity.compact()} FE"), 16, 385, 92, NexusTheme.Text.primary)
            NexusProgressBar.draw(graphics, 16, 397, 92, 2, menu.energy.stored, menu.energy.capacity)
            // Missing cluster or view data shows as zero members or machines.
            text(graphics, label("chrome.members", menu.device?.cluster?.members ?: 0, view?.machines ?: 0), 16,
                407, 92, NexusTheme.Text.tertiary, .65f)
        }
        if (view?.mode in setOf(TerminalMode.STORAGE, TerminalMode.CRAFTING)) {
            // With no resource-type filter the header counts used resource kinds; with a filter it
            // shows used against capacity, both compacted.
            val storageHeader = if (view?.filter?.resourceType == null) label("resource_kinds", view?.used ?: 0L)
            else Component.literal("${(view?.used ?: 0L).compact()} / ${(view?.capacity ?: 0L).compact()}")
            text(graphics, storageHeader, 558, 61, 112, NexusTheme.Text.secondary)
            NexusProgressBar.draw(graphics, 558, 75, 110, 2, view?.used ?: 0L, view?.capacity ?: 0L)
            text(graphics, label(if (view?.mode == TerminalMode.CRAFTING) "chrome.craft_hint" else "chrome.storage_hint"),
                TerminalVisualLayout.resourceHintX, 129, 668 - TerminalVisualLayout.resourceHintX,
                NexusTheme.Text.tertiary, .65f)
            if (online) preview(graphics, selected)
        }
        if (view?.mode == TerminalMode.STORAGE) text(graphics, label("chrome.transfer_hint"), TerminalVisualLayout.resourceHintX, 313, 536, NexusTheme.Text.tertiary, .65f)
    }

    private fun preview(graphics: GuiGraphics, selected: Int) {
        graphics.fill(507, 148, 508, 298, NexusTheme.Border.subtle)
        // The divider is drawn even when no row is found for the selected index; only the preview
        // content is skipped.
        val row = menu.displayedRows[selected] ?: return
        // The icon is drawn at double scale; pushing and popping the pose keeps that transform off
        // the text drawn afterwards.
        graphics.pose().pushPose(); graphics.pose().translate(526f, 157f, 0f); graphics.pose().scale(2f, 2f, 1f)
        NexusResourceIcon.draw(graphics, row.item, row.fluid, 0, 0, "", row.visual)
        graphics.pose().popPose()
        // The item registry is tried first, then the fluid registry; a row with neither gets no
        // id.
        val id = when {
            !row.item.isEmpty -> BuiltInRegistries.ITEM.getKey(row.item.item)
            !row.fluid.isEmpty -> BuiltInRegistries.FLUID.getKey(row.fluid.fluid)
            else -> null
        }
        // Without an id, this line shows the row's unit instead of a namespace.
        text(graphics, Component.literal(id?.namespace ?: row.unit), 520, 202, 148, NexusTheme.Text.tertiary, .65f)
        val font = NexusFonts.font
        // The name wraps at 148 pixels, keeps at most two lines and places them 11 pixels apart.
        font.split(row.name, 148).take(2).forEachIndexed { i, line ->
            graphics.drawString(font, line, 520, 215 + i * 11, NexusTheme.Text.primary, false)
        }
        text(graphics, Component.literal(id?.toString() ?: ""), 520, 240, 148, NexusTheme.Text.tertiary, .65f)
        text(graphics, label("chrome.available"), 520, 259, 85, NexusTheme.Text.secondary)
        // The unit is appended after a space only when it is non-empty.
        text(graphics, Component.literal("${row.amount.compact()}${if (row.unit.isEmpty()) "" else " ${row.unit}"}"), 606, 259, 62, NexusTheme.Text.primary)
        text(graphics, label(if (row.producible) "recipe_available" else "chrome.stored"), 520, 279, 148, NexusTheme.Text.tertiary)
    }

    private fun section(graphics: GuiGraphics, key: String, y: Int) =
        text(graphics, label("chrome.$key"), 16, y, 96, NexusTheme.Text.tertiary, .65f)

    /**
     * Text defaults to three-quarter scale; headings and small hints pass their own scale.
     */
    private fun text(graphics: GuiGraphics, text: Component, x: Int, y: Int, width: Int, color: Int, scale: Float = .75f) =
        NexusTypography.draw(graphics, text, x, y, width, color, scale)

    /**
     * Every label key is prefixed with gui.nexus_storage.
     */
    private fun label(key: String, vararg args: Any) = Component.translatable("gui.nexus_storage.$key", *args)
    private fun Long.compact() = DisplayAmounts.decimal(this)

    companion object {
        val navigation = listOf(TerminalMode.STORAGE, TerminalMode.CRAFTING, TerminalMode.MACHINES, TerminalMode.JOBS,
            TerminalMode.SERVERS, TerminalMode.NETWORK, TerminalMode.MONITOR, TerminalMode.TECHNOLOGY,
            TerminalMode.SETTINGS, TerminalMode.HOST)

        // Entries are 24 pixels apart within three groups. For example, JOBS (index 3) gets 64 +
        // 72 = 136, and HOST (index 9) gets 284 + 2 × 24 = 332. A mode missing from navigation has
        // index -1, so it falls through to the last branch.
        fun navigationY(mode: TerminalMode): Int {
            val index = navigation.indexOf(mode)
            return when (index) {
                in 0..3 -> 64 + index * 24
                in 4..6 -> 184 + (index - 4) * 24
                else -> 284 + (index - 7) * 24
            }
        }
    }
}

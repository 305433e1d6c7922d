/*
 * Shows one page of a crafting plan received as a CraftPreviewPayload and lets the player confirm
 * it or page through it. The buttons are created in init, and update sets their visibility and
 * activity from the current payload. Tick polls the terminal menu for a newer preview carrying the
 * same token and swaps it in, then calls update again. The page buttons only send a request; the
 * page on screen changes only when a reply arrives through tick.
 */
package dev.caltalin.presentation.terminal

import dev.caltalin.infrastructure.menu.TerminalProductionSession
import dev.caltalin.infrastructure.network.CraftPreviewPayload
import dev.caltalin.infrastructure.network.TerminalAction
import dev.caltalin.presentation.terminal.TerminalVisualLayout.previewButtonWidth
import dev.caltalin.presentation.terminal.TerminalVisualLayout.previewHeight
import dev.caltalin.presentation.terminal.TerminalVisualLayout.previewLines
import dev.caltalin.presentation.terminal.TerminalVisualLayout.previewWidth
import dev.caltalin.presentation.theme.NexusTheme
import dev.caltalin.presentation.widget.NexusActionIcon
import dev.caltalin.presentation.widget.NexusButton
import dev.caltalin.presentation.widget.NexusIconButton
import dev.caltalin.presentation.widget.NexusPanel
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component

/**
 * A plan, or details, over the terminal: its lines and, for a plan of several graph pages, the
 * page shown (the server sends a plan a page at a time; a full page may have a next one).
 * Confirm starts a plan that is not only informational as a job; Back returns to the terminal
 * while its menu is open.
 */
class NexusCraftPreviewScreen(
    parent: NexusTerminalScreen,
    private var payload: CraftPreviewPayload,
) : TerminalDialogScreen(Component.translatable("gui.nexus_storage.craft.preview_title"), parent, previewWidth, previewHeight) {
    private lateinit var confirm: NexusButton
    private lateinit var previous: NexusButton
    private lateinit var next: NexusButton

    override fun init() {
        super.init()
        // All four buttons share one row, 32 units above the panel's bottom edge.
        val buttonY = top + previewHeight - 32
        addRenderableWidget(NexusButton(left + 12, buttonY, previewButtonWidth, text("back")) { onClose() })
        confirm = addRenderableWidget(NexusButton(left + previewWidth - 12 - previewButtonWidth, buttonY, previewButtonWidth, text("craft.confirm")) {
            // Confirm sends the payload's token with the action and then closes the dialog.
            parent.send(TerminalAction.CONFIRM, token = payload.token)
            onClose()
        })
        previous = addRenderableWidget(NexusIconButton(left + previewWidth / 2 - 30, buttonY, 20, NexusActionIcon.BACK, text("craft.previous_page")) { page(-1) })
        next = addRenderableWidget(NexusIconButton(left + previewWidth / 2 + 10, buttonY, 20, NexusActionIcon.FORWARD, text("craft.next_page")) { page(1) })
        update()
    }

    /**
     * The requested page number travels in the quantity field, and the token ties the request to
     * the same plan.
     */
    private fun page(delta: Int) = parent.send(TerminalAction.PLAN_PAGE, quantity = payload.part + delta, token = payload.token)

    private fun update() {
        // Confirm is shown only for a plan that is not informational and has a token.
        confirm.visible = !payload.informational && payload.token != null
        // A page filled to PAGE lines is taken as possibly having a next one, so next stays
        // enabled for it.
        val full = payload.lines.size >= TerminalProductionSession.PAGE
        // Both page buttons appear together once paging is possible at all, through a later page
        // or a full first page, and each one is disabled at its own end.
        previous.visible = payload.token != null && (payload.part > 0 || full)
        next.visible = previous.visible
        previous.active = payload.part > 0
        next.active = full
    }

    override fun tick() {
        // If the player's open menu is no longer the terminal's, the whole screen is closed
        // instead of returning to the parent.
        if (minecraft!!.player?.containerMenu != parent.menu) { minecraft!!.setScreen(null); return }
        // Another page of the same plan replaces the one shown.
        parent.menu.takePreview()?.takeIf { it.token == payload.token && it.job == null && it.machine == null }?.let {
            payload = it
            update()
        }
    }

    override fun renderBackground(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        renderTransparentBackground(graphics)
        NexusPanel.draw(graphics, left, top, previewWidth, previewHeight, NexusTheme.Background.base, NexusTheme.Border.accent)
        graphics.drawString(font, if (payload.informational) text("details") else title, left + 12, top + 12, NexusTheme.Text.accent, false)
        // The page number is shown one-based, and only while the page buttons are visible.
        if (previous.visible) graphics.drawString(font, text("craft.page", payload.part + 1), left + previewWidth - 80, top + 12, NexusTheme.Text.secondary, false)
        // Lines past previewLines are not drawn, and each is cut to the panel's width less 24.
        payload.lines.take(previewLines).forEachIndexed { index, line ->
            graphics.drawString(font, font.plainSubstrByWidth(line.string, previewWidth - 24), left + 12, top + 32 + index * 16, NexusTheme.Text.primary, false)
        }
    }
}

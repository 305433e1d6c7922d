/*
 * Shows one crafting job in a 320 by 214 dialog and keeps it current. Each tick reads the terminal
 * menu's preview payload: a job readout with the same id replaces the one shown, and a plan opens
 * the preview screen. Every 20 ticks it asks the server to inspect the job again. Buttons send
 * terminal actions through the parent with the job id as token, and their effects appear only when
 * a later readout arrives through that same preview channel.
 */
package dev.caltalin.presentation.terminal

import dev.caltalin.infrastructure.network.JobReadout
import dev.caltalin.infrastructure.network.TerminalAction
import dev.caltalin.presentation.theme.NexusTheme
import dev.caltalin.presentation.widget.NexusActionIcon
import dev.caltalin.presentation.widget.NexusButton
import dev.caltalin.presentation.widget.NexusIconButton
import dev.caltalin.presentation.widget.NexusPanel
import dev.caltalin.presentation.widget.NexusProgressBar
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component

/**
 * One job over the terminal: its product, state, priority and progress, followed by asking the
 * server again every second. Minus and plus change the priority, Plan opens the job's plan in the
 * preview, Cancel stops a job that has not ended; Back returns to the terminal.
 */
class NexusJobScreen(
    parent: NexusTerminalScreen,
    private var job: JobReadout,
) : TerminalDialogScreen(Component.translatable("gui.nexus_storage.job.title"), parent, 320, 214) {
    /**
     * Counts ticks so INSPECT_JOB goes out on ticks 20, 40 and so on, about once a second; nothing
     * is requested on the first tick.
     */
    private var ticks = 0
    /**
     * Kept so tick can re-enable or grey out Cancel; it is assigned in init, which must run before
     * tick reads it.
     */
    private lateinit var cancel: NexusButton

    override fun init() {
        super.init()
        addRenderableWidget(NexusIconButton(left + 78, top + 58, 24, NexusActionIcon.REMOVE, text("job.priority_decrease")) { prioritize(-1) })
        addRenderableWidget(NexusIconButton(left + 210, top + 58, 24, NexusActionIcon.ADD, text("job.priority_increase")) { prioritize(1) })
        addRenderableWidget(NexusButton(left + 12, top + 182, 100, text("back")) { onClose() })
        addRenderableWidget(NexusButton(left + 116, top + 182, 88, text("job.plan")) { parent.send(TerminalAction.JOB_PLAN, token = job.id) })
        cancel = addRenderableWidget(NexusButton(left + 208, top + 182, 100, text("cancel")) { parent.send(TerminalAction.CANCEL, token = job.id) })
        cancel.active = !job.state.terminal
    }

    /**
     * Sends the absolute target priority, not a change: with 3 shown, minus sends 2. The shown
     * value only moves when a new readout arrives, so two quick clicks before an answer both send
     * 2.
     */
    private fun prioritize(delta: Int) = parent.send(TerminalAction.JOB_PRIORITY, quantity = job.priority + delta, token = job.id)

    override fun tick() {
        // Once the player's open container is no longer the terminal's menu, the dialog closes
        // outright instead of going back to a terminal that is no longer open.
        if (minecraft!!.player?.containerMenu != parent.menu) { minecraft!!.setScreen(null); return }
        // This job's readout replaces the one shown; a plan (no job or machine readout) answers Plan and opens in the preview.
        parent.menu.takePreview()?.let { payload ->
            val readout = payload.job
            if (readout == null && payload.machine == null) minecraft!!.setScreen(NexusCraftPreviewScreen(parent, payload))
            else if (readout?.id == job.id) job = readout
        }
        // Rechecked every tick because a new readout can move the job into a terminal state, at
        // which point Cancel greys out.
        cancel.active = !job.state.terminal
        if (++ticks % 20 == 0) parent.send(TerminalAction.INSPECT_JOB, token = job.id)
    }

    override fun renderBackground(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        renderTransparentBackground(graphics)
        NexusPanel.draw(graphics, left, top, 320, 214, NexusTheme.Background.base, NexusTheme.Border.accent)
        graphics.renderItem(job.output, left + 12, top + 12)
        // Clipped to 268 pixels because the text starts 40 in and 40 + 268 = 308, leaving the same
        // 12 pixel margin as the left edge of the 320 wide panel.
        graphics.drawString(font, font.plainSubstrByWidth("${job.output.hoverName.string} × ${job.amount}", 268), left + 40, top + 12, NexusTheme.Text.accent, false)
        // The state name becomes part of the key, so RUNNING reads gui.nexus_storage.job.running.
        graphics.drawString(font, text("job.${job.state.name.lowercase()}"), left + 40, top + 26, NexusTheme.Text.secondary, false)
        graphics.drawString(font, text("job.priority"), left + 12, top + 44, NexusTheme.Text.secondary, false)
        // Centred at 156, midway between the minus button's right edge (78 + 24 = 102) and the
        // plus button's left edge (210).
        graphics.drawCenteredString(font, job.priority.toString(), left + 156, top + 66, NexusTheme.Text.primary)
        NexusProgressBar.draw(graphics, left + 12, top + 92, 296, 4, job.completed, job.total)
        graphics.drawString(font, text("job.progress", job.completed, job.total), left + 12, top + 100, NexusTheme.Text.secondary, false)
        // At most five plan lines, 12 pixels apart from y 116, so the last sits at 164, clear of
        // the buttons at 182.
        job.plan.take(5).forEachIndexed { index, line ->
            graphics.drawString(font, font.plainSubstrByWidth(line.string, 296), left + 12, top + 116 + index * 12, NexusTheme.Text.tertiary, false)
        }
    }
}

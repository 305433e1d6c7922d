/*
 * Shows a monitoring dashboard for the block the menu points at, scaled to fit the window while it
 * is open. Each background pass looks up that block's current frame, lets MonitoringDashboard fold
 * it into this screen's history, then draws frame and history at the panel origin.
 */
package dev.caltalin.presentation.monitoring

import dev.caltalin.application.monitoring.MetricHistory
import dev.caltalin.infrastructure.block.MonitoringBlockEntity
import dev.caltalin.infrastructure.menu.MonitoringMenu
import dev.caltalin.infrastructure.monitoring.MonitorFrame
import dev.caltalin.presentation.terminal.NexusScreenScale
import dev.caltalin.presentation.theme.NexusFonts

import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen
import net.minecraft.network.chat.Component
import net.minecraft.world.entity.player.Inventory

class MonitoringScreen(
    menu: MonitoringMenu,
    inventory: Inventory,
    title: Component,
) : AbstractContainerScreen<MonitoringMenu>(menu, inventory, title) {
    /**
     * Lives only as long as the screen, so the history starts empty each time it opens.
     */
    private val history = MetricHistory()

    init {
        imageWidth = MonitoringDashboard.SIZE
        imageHeight = MonitoringDashboard.SIZE
    }

    override fun init() {
        font = NexusFonts.font
        NexusScreenScale.fit(
            minecraft!!, imageWidth, imageHeight,
        )
        // Read back after fit so that super.init centres leftPos and topPos against the current
        // scaled window size.
        width = minecraft!!.window.guiScaledWidth
        height = minecraft!!.window.guiScaledHeight
        super.init()
    }

    override fun removed() {
        super.removed()
        // Pairs with the fit call in init.
        NexusScreenScale.restore(minecraft!!)
    }

    /**
     * Left empty so the default title and inventory labels are not drawn.
     */
    override fun renderLabels(
        graphics: GuiGraphics,
        mouseX: Int,
        mouseY: Int,
    ) {
    }

    override fun renderBg(
        graphics: GuiGraphics,
        partialTick: Float,
        mouseX: Int,
        mouseY: Int,
    ) {
        // Falls back to an empty frame when there is no level or the block there is not a
        // MonitoringBlockEntity.
        val frame = (
            minecraft?.level
                ?.getBlockEntity(menu.position) as? MonitoringBlockEntity
            )?.frame ?: MonitorFrame()
        MonitoringDashboard.remember(history, frame)
        graphics.pose().pushPose()
        graphics.pose().translate(leftPos.toFloat(), topPos.toFloat(), 0f)
        MonitoringDashboard.draw(
            GuiMonitorCanvas(graphics, font),
            frame,
            history,
        )
        graphics.pose().popPose()
    }
}

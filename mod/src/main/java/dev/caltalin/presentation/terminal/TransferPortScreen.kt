/*
 * Client-side screen for a transfer port menu that draws a fixed 500 by 370 layout and turns
 * clicks into menu button ids or filter packets. init sizes the screen and builds the buttons, and
 * removed undoes the scaling. render reads menu fields every frame to refresh labels and
 * selection. It then draws non-item ghost filters above the slots and shows a hover tooltip.
 * targets, ingredientKey and setResourceFilter together turn a dropped value and a slot index into
 * a TransferFilterPayload sent to the server.
 */
package dev.caltalin.presentation.terminal

import dev.caltalin.api.platform.FluidResourceCodec
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.domain.resource.PortRedstoneMode
import dev.caltalin.infrastructure.menu.TerminalResourceProjection
import dev.caltalin.infrastructure.menu.TransferPortMenu
import dev.caltalin.infrastructure.network.ResourceVisualReadout
import dev.caltalin.infrastructure.network.TransferFilterPayload
import dev.caltalin.infrastructure.transferport.TransferFilterIdentity
import dev.caltalin.integration.mekanism.MekanismGhostResource
import dev.caltalin.presentation.theme.NexusFonts
import dev.caltalin.presentation.theme.NexusTheme
import dev.caltalin.presentation.widget.NexusButton
import dev.caltalin.presentation.widget.NexusIdentityHeader
import dev.caltalin.presentation.widget.NexusPanel
import dev.caltalin.presentation.widget.NexusResourceIcon
import dev.caltalin.presentation.widget.NexusTypography

import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen
import net.minecraft.client.renderer.Rect2i
import net.minecraft.network.chat.Component
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.item.ItemStack
import net.neoforged.fml.ModList
import net.neoforged.neoforge.fluids.FluidStack
import net.neoforged.neoforge.network.PacketDistributor

class TransferPortScreen(
    menu: TransferPortMenu,
    inventory: Inventory,
    title: Component
) : AbstractContainerScreen<TransferPortMenu>(menu, inventory, title) {
    /**
     * Assigned in init and read in render, so they are only usable once init has run.
     */
    private lateinit var toggle: NexusButton
    private lateinit var mode: NexusButton
    private lateinit var source: NexusButton
    /**
     * One button per PortRedstoneMode entry in declaration order, so each list index equals that
     * mode's ordinal; render and the button ids depend on this.
     */
    private val redstone = mutableListOf<NexusButton>()
    /**
     * Rebuilt on each init from the current level's registries, and used to name filters in
     * tooltips.
     */
    private lateinit var projection: TerminalResourceProjection

    init {
        imageWidth = 500
        imageHeight = 370
    }

    override fun init() {
        font = NexusFonts.font
        // Scaling is fitted before width and height are read, so both reflect the adjusted GUI
        // scale.
        NexusScreenScale.fit(minecraft!!, imageWidth, imageHeight)
        width = minecraft!!.window.guiScaledWidth
        height = minecraft!!.window.guiScaledHeight
        // super.init centres the panel from width and height, so it must come after they are set;
        // a width of 640 gives leftPos (640 - 500) / 2 = 70.
        super.init()
        // Throws if there is no client level.
        projection = TerminalResourceProjection(checkNotNull(minecraft?.level).registryAccess())
        toggle = addRenderableWidget(
            NexusButton(leftPos + 382, topPos + 58, 96, text("enabled")) {
                // Sends button id 0; the label is not changed here but follows menu.enabled in
                // render.
                minecraft?.gameMode?.handleInventoryButtonClick(menu.containerId, 0)
            }
        )
        mode = addRenderableWidget(
            NexusButton(leftPos + 274, topPos + 168, 98, text("allow")) {
                minecraft?.gameMode?.handleInventoryButtonClick(menu.containerId, 1)
            }
        )
        source = addRenderableWidget(
            NexusButton(leftPos + 378, topPos + 168, 98, text("filter_item")) {
                minecraft?.gameMode?.handleInventoryButtonClick(menu.containerId, 2)
            }
        )
        // init runs again when the window is resized, so old buttons are dropped to keep one
        // button per mode.
        redstone.clear()
        // Redstone mode buttons use menu button ids starting at 10.
        PortRedstoneMode.entries.forEachIndexed { index, value ->
            redstone += addRenderableWidget(
                NexusButton(leftPos + 24 + index * 114, topPos + 116, 108, text("redstone.${value.name.lowercase()}")) {
                    // The id is offset by 10 from the ordinal, so the third mode sends 12.
                    minecraft?.gameMode?.handleInventoryButtonClick(menu.containerId, 10 + index)
                }
            )
        }
    }

    override fun removed() {
        super.removed()
        // Undoes the scaling applied in init once the screen closes.
        NexusScreenScale.restore(minecraft!!)
    }

    /**
     * Nine 18 by 18 drop areas, 22 px apart and shifted up-left by 1 px; slot 0 starts at (leftPos
     * + 152, topPos + 206) and slot 8 at leftPos + 328.
     */
    fun targets(): List<Pair<Int, Rect2i>> = (0 until 9).map { it to Rect2i(leftPos + 153 - 1 + it * 22, topPos + 207 - 1, 18, 18) }

    /**
     * A stack that yields no key is still sent, as a null filter.
     */
    fun setFilter(slot: Int, stack: ItemStack) = setResourceFilter(slot, ingredientKey(stack))

    /**
     * Returns null without a level. Items honour menu.contentsMode, empty fluids give null, and
     * other values are only tried when mekanism is loaded.
     */
    fun ingredientKey(value: Any): ResourceKey? {
        val registries = minecraft?.level?.registryAccess() ?: return null
        return when (value) {
            is ItemStack -> TransferFilterIdentity(registries).fromItem(value, menu.contentsMode)
            is FluidStack -> value.takeIf { !it.isEmpty }?.let { FluidResourceCodec(registries).key(it) }
            else -> if (ModList.get().isLoaded("mekanism")) MekanismGhostResource.key(value) else null
        }
    }

    /**
     * Sends at once with the menu's session and revision; the local menu state is not touched.
     */
    fun setResourceFilter(slot: Int, key: ResourceKey?) {
        PacketDistributor.sendToServer(
            TransferFilterPayload(menu.containerId, menu.session, menu.revision, slot, key)
        )
    }

    override fun render(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Labels are recomputed from menu fields each frame, so state changes show up without
        // callbacks.
        toggle.message = text(if (menu.enabled) "enabled" else "disabled")
        toggle.isSelected = menu.enabled
        // A mode button is selected when its index matches the current mode's ordinal.
        redstone.forEachIndexed { index, button -> button.isSelected = menu.redstoneMode.ordinal == index }
        mode.message = text(if (menu.excluding) "deny" else "allow")
        source.message = text(if (menu.contentsMode) "filter_contents" else "filter_item")
        super.render(graphics, mouseX, mouseY, partialTick)
        // Ghost filters are drawn above the slot contents.
        graphics.pose().pushPose()
        // Raising z by 110 puts the icons in front of the item slots drawn by super.render.
        graphics.pose().translate(0.0f, 0.0f, 110.0f)
        renderResourceFilters(graphics)
        graphics.pose().popPose()
        renderTooltip(graphics, mouseX, mouseY)
        // Stops here unless the mouse is over one of the nine filter areas.
        val target = targets().firstOrNull { it.second.contains(mouseX, mouseY) }?.first ?: return
        // While a stack is carried, no tooltip is shown; otherwise it shows the filter's name, or
        // the hint when the slot is empty.
        if (menu.carried.isEmpty) {
            graphics.renderTooltip(
                font,
                menu.filterKeys[target]?.let { projection.name(it) } ?: text("ghost_hint"),
                mouseX,
                mouseY
            )
        }
    }

    override fun renderBg(graphics: GuiGraphics, partialTick: Float, mouseX: Int, mouseY: Int) {
        NexusPanel.draw(graphics, leftPos, topPos, imageWidth, imageHeight, NexusTheme.Background.base, NexusTheme.Border.strong)
        // The header status follows menu.active, which is a different field from the menu.enabled
        // shown on the toggle.
        NexusIdentityHeader.draw(graphics, leftPos, topPos, imageWidth, title, status = text(if (menu.active) "enabled" else "disabled"), online = menu.active)
        NexusPanel.draw(graphics, leftPos + 14, topPos + 52, 472, 100, NexusTheme.Background.surface, NexusTheme.Border.subtle)
        NexusTypography.draw(graphics, text("operation"), leftPos + 24, topPos + 65, 330, NexusTheme.Text.primary, 1.0f)
        NexusTypography.draw(graphics, text("redstone_signal.${if (menu.redstonePowered) "high" else "low"}"), leftPos + 24, topPos + 91, 220, NexusTheme.Text.secondary)
        NexusTypography.draw(graphics, text("status.${menu.status}"), leftPos + 250, topPos + 91, 226, NexusTheme.Text.secondary)
        NexusPanel.draw(graphics, leftPos + 14, topPos + 162, 472, 98, NexusTheme.Background.surface, NexusTheme.Border.subtle)
        NexusTypography.draw(graphics, text("filters"), leftPos + 24, topPos + 176, 240, NexusTheme.Text.primary, 1.0f)
        // Each slot background is inset by 1 px to frame the 16 px slot.
        menu.slots.forEach {
            NexusPanel.draw(graphics, leftPos + it.x - 1, topPos + it.y - 1, 18, 18, NexusTheme.Background.void, NexusTheme.Border.subtle)
        }
        NexusTypography.draw(graphics, text("ghost_hint"), leftPos + 24, topPos + 241, 452, NexusTheme.Text.tertiary, 0.75f)
    }

    private fun renderResourceFilters(graphics: GuiGraphics) {
        val registries = minecraft?.level?.registryAccess() ?: return
        menu.filterKeys.forEachIndexed { index, key ->
            // Item filters are shown by the slots themselves.
            if (key == null || key.type == ResourceTypeId.ITEM) return@forEachIndexed
            NexusResourceIcon.draw(
                graphics,
                ItemStack.EMPTY,
                if (key.type == ResourceTypeId.FLUID) FluidResourceCodec(registries).stack(key) else FluidStack.EMPTY,
                leftPos + menu.slots[index].x,
                topPos + menu.slots[index].y,
                "",
                ResourceVisualReadout.project(key)
            )
        }
    }

    /**
     * Disables the default title and inventory labels; the header draws the title instead.
     */
    override fun renderLabels(graphics: GuiGraphics, mouseX: Int, mouseY: Int) = Unit

    /**
     * Every label key is built under the gui.nexus_storage.transfer prefix.
     */
    private fun text(key: String) = Component.translatable("gui.nexus_storage.transfer.$key")
}

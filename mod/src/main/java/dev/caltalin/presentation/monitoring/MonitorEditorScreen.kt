/*
 * A client-side container screen for editing a monitor panel's tile layout on a pixel grid. It
 * starts from the menu's initial layout and keeps a working copy that every edit replaces whole.
 * The player picks a widget from a scrollable library column, places it by left-clicking an empty
 * cell, drags tiles through a gesture object, nudges them with arrow keys and deletes them with
 * right-click or Delete. Moves and resizes go through `layout.replacing`, which can reject a
 * result. Nothing leaves the client until Save sends the full layout, and the menu's status either
 * closes the screen or shows the stale message.
 */
package dev.caltalin.presentation.monitoring

import dev.caltalin.domain.monitoring.MonitorTile
import dev.caltalin.domain.monitoring.MonitorWidget
import dev.caltalin.infrastructure.block.MonitorPanelBlockEntity
import dev.caltalin.infrastructure.menu.MonitorEditorMenu
import dev.caltalin.infrastructure.monitoring.MonitorFrame
import dev.caltalin.infrastructure.network.MonitorLayoutPayload
import dev.caltalin.presentation.terminal.NexusScreenScale
import dev.caltalin.presentation.theme.NexusFonts
import dev.caltalin.presentation.theme.NexusTheme
import dev.caltalin.presentation.widget.NexusButton
import dev.caltalin.presentation.widget.NexusPanel
import dev.caltalin.presentation.widget.NexusScrollbar
import dev.caltalin.presentation.widget.ScrollRange
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen
import net.minecraft.network.chat.Component
import net.minecraft.world.entity.player.Inventory
import net.neoforged.neoforge.network.PacketDistributor
import org.lwjgl.glfw.GLFW
import kotlin.math.abs
import kotlin.math.min

class MonitorEditorScreen(
    menu: MonitorEditorMenu,
    inventory: Inventory,
    title: Component,
) : AbstractContainerScreen<MonitorEditorMenu>(menu, inventory, title) {
    private var layout = menu.initial
    private val textures = MonitorTextureCache()
    /**
     * Index into `layout.tiles`, or -1 when nothing is selected; removing a tile shifts later
     * indices, so removal resets this to -1.
     */
    private var selected = -1
    /**
     * The widget armed from the library; the next left click on an empty canvas cell places it,
     * and then it is cleared.
     */
    private var pending: MonitorWidget? = null
    private var dragging: MonitorEditGesture? = null
    /**
     * The tile index the active drag gesture writes back to, fixed at mouse press.
     */
    private var draggedIndex = -1
    private var libraryOffset = 0
    private val libraryButtons = mutableListOf<NexusButton>()
    private val libraryRows = 9
    private lateinit var libraryScroll: NexusScrollbar

    private val canvasX get() = leftPos + 164
    private val canvasY get() = topPos + 44
    /**
     * The largest whole-pixel cell size that fits the grid inside 392×314; for example, an 8×6
     * layout gives min(49, 52) = 49.
     */
    private val cell get() = min(392 / layout.width, 314 / layout.height)

    init {
        imageWidth = 576
        imageHeight = 408
    }

    override fun init() {
        font = NexusFonts.font
        // The scale is fitted before `width` and `height` are read, because `super.init()` centres
        // `leftPos` and `topPos` from them.
        NexusScreenScale.fit(minecraft!!, imageWidth, imageHeight)
        width = minecraft!!.window.guiScaledWidth
        height = minecraft!!.window.guiScaledHeight
        super.init()
        // `init` runs again on every resize, so the old button references are dropped before the
        // row buttons are rebuilt.
        libraryButtons.clear()
        repeat(libraryRows) { row ->
            libraryButtons += addRenderableWidget(NexusButton(leftPos + 12, topPos + 44 + row * 24, 128, Component.empty()) {
                // Each button maps its row through the current scroll offset, so the same button
                // arms a different widget after scrolling.
                pending = MonitorWidget.entries.getOrNull(libraryOffset + row)
                updateLibrary()
            })
        }
        libraryScroll = addRenderableWidget(NexusScrollbar(leftPos + 146, topPos + 44, libraryRows * 24 - 4) {
            libraryOffset = it
            updateLibrary()
        })
        // The scrollbar gets the total widget count and the number of visible rows; re-applying
        // `libraryOffset` keeps the scroll position across re-init.
        libraryScroll.range = ScrollRange(MonitorWidget.entries.size, libraryRows)
        libraryScroll.offset = libraryOffset
        updateLibrary()
        addRenderableWidget(NexusButton(leftPos + imageWidth - 108, topPos + imageHeight - 32, 96, text("save")) {
            // The whole layout is sent in one payload along with the menu's session and revision;
            // earlier edits exist only on the client.
            PacketDistributor.sendToServer(MonitorLayoutPayload(menu.containerId, menu.session, menu.revision, layout))
        })
    }

    private fun updateLibrary() {
        libraryButtons.forEachIndexed { row, button ->
            val widget = MonitorWidget.entries.getOrNull(libraryOffset + row)
            button.visible = widget != null
            button.message = widget?.let(ModularDashboard::label) ?: Component.empty()
            // The highlight marks the row whose widget is currently armed.
            button.isSelected = widget != null && widget == pending
        }
    }

    private fun replace(index: Int, tile: MonitorTile): Boolean {
        // A null from `replacing` means the tile was rejected; the layout stays unchanged and
        // false is returned, and no caller checks it.
        val next = layout.replacing(index, tile) ?: return false
        layout = next
        return true
    }

    /**
     * Each side is flagged when the pointer is within 5 pixels of it. With cell 49 and a tile at x
     * = 1, the left edge is canvasX + 49, so a pointer at canvasX + 52 sets left.
     */
    private fun edges(tile: MonitorTile, x: Double, y: Double): MonitorEdges {
        val left = canvasX + tile.x * cell
        val top = canvasY + tile.y * cell
        val right = left + tile.width * cell
        val bottom = top + tile.height * cell
        return MonitorEdges(
            abs(x - left) <= 5,
            abs(x - right) <= 5,
            abs(y - top) <= 5,
            abs(y - bottom) <= 5,
        )
    }

    private fun removeSelected() {
        if (selected !in layout.tiles.indices) return
        layout = layout.copy(tiles = layout.tiles.filterIndexed { index, _ -> index != selected })
        selected = -1
    }

    override fun mouseClicked(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Clicks are handled here only inside the grid's pixel bounds; anything outside falls
        // through to the normal container handling.
        if (mouseX >= canvasX && mouseY >= canvasY && mouseX < canvasX + cell * layout.width && mouseY < canvasY + cell * layout.height) {
            val cellX = (mouseX - canvasX) / cell
            val cellY = (mouseY - canvasY) / cell
            // Every click inside the canvas re-selects, giving -1 on an empty cell, so a
            // right-click on empty space deletes nothing.
            selected = layout.tiles.indexOfFirst { it.contains(cellX.toInt(), cellY.toInt()) }
            when (button) {
                1 -> {
                    removeSelected()
                    return true
                }
                0 -> {
                    if (selected == -1 && pending != null) {
                        // The new tile is appended, so `lastIndex` selects it right after
                        // placement.
                        layout = layout.copy(tiles = layout.tiles + MonitorTile(checkNotNull(pending), cellX.toInt(), cellY.toInt()))
                        selected = layout.tiles.lastIndex
                        pending = null
                        updateLibrary()
                        return true
                    }
                    // A left press on a tile records the original tile, the fractional press
                    // position in cells and which edges were grabbed; on an empty cell with
                    // nothing armed, `dragging` becomes null.
                    draggedIndex = selected
                    dragging = layout.tiles.getOrNull(selected)
                        ?.let { MonitorEditGesture(it, cellX, cellY, edges(it, mouseX, mouseY)) }
                    return true
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button)
    }

    override fun mouseDragged(mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        val active = dragging ?: return super.mouseDragged(mouseX, mouseY, button, dragX, dragY)
        if (button == 0) {
            // The pointer is converted to fractional cells and the gesture derives the tile from
            // its starting state; a rejected step keeps the last accepted tile.
            replace(draggedIndex, active.moved((mouseX - canvasX) / cell, (mouseY - canvasY) / cell))
        }
        return true
    }

    override fun mouseScrolled(mouseX: Double, mouseY: Double, horizontal: Double, vertical: Double): Boolean {
        if (mouseX in (leftPos + 12.0)..(leftPos + 154.0) && mouseY in (topPos + 44.0)..(topPos + 44.0 + libraryRows * 24)) {
            // Each wheel event moves one row, whatever its size, through the scrollbar so its
            // callback updates the offset and the buttons.
            libraryScroll.move(libraryOffset + if (vertical > 0) -1 else 1)
            return true
        }
        return super.mouseScrolled(mouseX, mouseY, horizontal, vertical)
    }

    override fun mouseReleased(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Any button release ends the gesture.
        if (dragging != null) {
            dragging = null
            return true
        }
        return super.mouseReleased(mouseX, mouseY, button)
    }

    override fun keyPressed(key: Int, scan: Int, modifiers: Int): Boolean {
        if (key == GLFW.GLFW_KEY_DELETE && selected >= 0) {
            removeSelected()
            return true
        }
        // Arrow keys shift the selected tile by one cell; `replacing` decides whether the new
        // position is accepted.
        layout.tiles.getOrNull(selected)?.let { tile ->
            val moved = when (key) {
                GLFW.GLFW_KEY_RIGHT -> tile.copy(x = tile.x + 1)
                GLFW.GLFW_KEY_LEFT -> tile.copy(x = tile.x - 1)
                GLFW.GLFW_KEY_DOWN -> tile.copy(y = tile.y + 1)
                GLFW.GLFW_KEY_UP -> tile.copy(y = tile.y - 1)
                else -> null
            }
            if (moved != null) {
                replace(selected, moved)
                return true
            }
        }
        return super.keyPressed(key, scan, modifiers)
    }

    override fun containerTick() {
        // Status 1 closes the editor; status 2 switches the footer to the stale message.
        if (menu.status == 1) onClose()
    }

    override fun renderBg(graphics: GuiGraphics, partialTick: Float, mouseX: Int, mouseY: Int) {
        NexusPanel.draw(graphics, leftPos, topPos, imageWidth, imageHeight, fill = NexusTheme.Background.base, border = NexusTheme.Border.strong)

        graphics.drawString(font, title, leftPos + 12, topPos + 14, NexusTheme.Text.primary, false)
        graphics.drawString(font, Component.literal("${layout.width} × ${layout.height}"), leftPos + imageWidth - 58, topPos + 14, NexusTheme.Text.accent, false)
        // The frame comes from the block entity at `menu.root` when the client has it loaded,
        // otherwise a default frame is used.
        val frame = (minecraft?.level?.getBlockEntity(menu.root) as? MonitorPanelBlockEntity)?.frame ?: MonitorFrame()
        graphics.blit(textures.texture(frame, layout), canvasX, canvasY, cell * layout.width, cell * layout.height, 0f, 1f, 1, -1, 1, 1)

        // The inclusive ranges draw width + 1 and height + 1 lines, so the right and bottom
        // borders are drawn too.
        for (x in 0..layout.width) graphics.fill(canvasX + x * cell, canvasY, canvasX + x * cell + 1, canvasY + cell * layout.height, NexusTheme.Border.default)
        for (y in 0..layout.height) graphics.fill(canvasX, canvasY + y * cell, canvasX + cell * layout.width, canvasY + y * cell + 1, NexusTheme.Border.default)

        layout.tiles.forEach { tile ->
            val x = canvasX + tile.x * cell
            val y = canvasY + tile.y * cell
            // Only a tile under the pointer gets edge highlights, matching the 5-pixel bands that
            // a press would grab.
            if (mouseX !in x until x + tile.width * cell || mouseY !in y until y + tile.height * cell) return@forEach
            val hovered = edges(tile, mouseX.toDouble(), mouseY.toDouble())
            val color = NexusTheme.Accent.bright
            if (hovered.left) graphics.fill(x, y, x + 2, y + tile.height * cell, color)
            if (hovered.right) graphics.fill(x + tile.width * cell - 2, y, x + tile.width * cell, y + tile.height * cell, color)
            if (hovered.top) graphics.fill(x, y, x + tile.width * cell, y + 2, color)
            if (hovered.bottom) graphics.fill(x, y + tile.height * cell - 2, x + tile.width * cell, y + tile.height * cell, color)
        }
        layout.tiles.getOrNull(selected)?.let { tile ->
            graphics.renderOutline(canvasX + tile.x * cell, canvasY + tile.y * cell, tile.width * cell, tile.height * cell, NexusTheme.Accent.bright)
        }
        if (pending != null && mouseX >= canvasX && mouseY >= canvasY && mouseX < canvasX + cell * layout.width && mouseY < canvasY + cell * layout.height) {
            val x = (mouseX - canvasX) / cell
            val y = (mouseY - canvasY) / cell
            // The placement preview is bright on an empty cell and warning-coloured on an occupied
            // one, where a click would select instead of place.
            graphics.renderOutline(canvasX + x * cell, canvasY + y * cell, cell, cell, if (layout.tiles.none { it.contains(x, y) }) NexusTheme.Accent.bright else NexusTheme.Status.warning)
        }

        graphics.drawWordWrap(
            this.font,
            text(if (menu.status == 2) "stale" else "hint"),
            leftPos + 12,
            topPos + 373,
            imageWidth - 136,
            if (menu.status == 2) NexusTheme.Status.warning else NexusTheme.Text.secondary,
        )
    }

    /**
     * Empty so the default title and inventory labels are not drawn.
     */
    override fun renderLabels(graphics: GuiGraphics, mouseX: Int, mouseY: Int) = Unit

    override fun removed() {
        // The texture cache is closed before the screen scale is restored.
        textures.close()
        super.removed()
        NexusScreenScale.restore(minecraft!!)
    }

    private fun text(key: String) = Component.translatable("gui.nexus_storage.monitor_editor.$key")
}

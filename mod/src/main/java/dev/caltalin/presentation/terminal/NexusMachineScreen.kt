/*
 * Shows the detail page of one machine inside the terminal: an identity header, its status,
 * capabilities, upgrade slots, a product grid and the progress of the running operation. The
 * screen keeps a MachineReadout and refreshes it by sending INSPECT_MACHINE through the parent
 * terminal screen. It then picks up the answers from the parent menu's preview in tick. The search
 * text and the scroll offset go out with each request, and requestDue forces a quicker request
 * after either changes. An explore toggle switches between a six-product preview and a searchable,
 * scrollable grid of two rows of fourteen products.
 */
package dev.caltalin.presentation.terminal

import dev.caltalin.api.platform.NexusMachineEquipment
import dev.caltalin.infrastructure.menu.TerminalLayout
import dev.caltalin.infrastructure.network.MachineReadout
import dev.caltalin.infrastructure.network.TerminalAction
import dev.caltalin.infrastructure.network.TerminalMode
import dev.caltalin.presentation.theme.NexusFonts
import dev.caltalin.presentation.theme.NexusTheme
import dev.caltalin.presentation.widget.NexusButton
import dev.caltalin.presentation.widget.NexusPanel
import dev.caltalin.presentation.widget.NexusProgressBar
import dev.caltalin.presentation.widget.NexusResourceIcon
import dev.caltalin.presentation.widget.NexusScrollbar
import dev.caltalin.presentation.widget.NexusSearchField
import dev.caltalin.presentation.widget.ScrollRange

import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component
import net.neoforged.fml.ModList
import org.lwjgl.glfw.GLFW

/**
 * parent supplies the menu, the channel for sending actions and the screen to return to; data is
 * replaced whenever a readout arrives that matches the current query and scroll row.
 */
class NexusMachineScreen(
    private val parent: NexusTerminalScreen,
    private var data: MachineReadout,
) :
    Screen(data.item.hoverName) {
    /**
     * Top-left corner of the centered panel, recomputed in init; all drawing and hit tests below
     * are offsets from left and top.
     */
    private var left = 0
    private var top = 0
    private var ticks = 0
    /**
     * exploring, query and offset live outside the widgets, so they survive init rebuilding the
     * widgets on a resize.
     */
    private var exploring = false
    private var query = ""
    private var offset = 0
    /**
     * Starts true, so the first request goes out on the third tick instead of waiting for the
     * tenth.
     */
    private var requestDue = true
    private lateinit var search: NexusSearchField
    private lateinit var scrollbar: NexusScrollbar
    private lateinit var explore: NexusButton

    override fun init() {
        font = NexusFonts.font
        // Rescales the GUI so the fixed-size panel fits, and removed undoes this with restore, so
        // the two calls must stay paired. width and height are read back from the window
        // afterwards because the scale may have changed.
        NexusScreenScale.fit(minecraft!!, MachineDetailLayout.width, MachineDetailLayout.height)
        width = minecraft!!.window.guiScaledWidth
        height = minecraft!!.window.guiScaledHeight
        left = (width - MachineDetailLayout.width) / 2
        top = (height - MachineDetailLayout.height) / 2
        search = addRenderableWidget(
            NexusSearchField(
                font,
                left + MachineDetailLayout.inset + 6,
                top + MachineDetailLayout.searchY + 6,
                240,
                TerminalLayout.maxQueryLength,
            ),
        )
        // Puts the typed query back into the freshly built field after a resize.
        search.value = query
        // A new query starts again at the first row and asks for a new readout at the next
        // three-tick boundary.
        search.setResponder { value ->
            query = value
            offset = 0
            requestDue = true
        }
        scrollbar = addRenderableWidget(
            NexusScrollbar(
                left + MachineDetailLayout.scrollbarX,
                top + MachineDetailLayout.productsY,
                MachineDetailLayout.productsHeight,
            ) {
                value ->
                offset = value
                requestDue = true
            },
        )
        // Toggling either way clears the query and the scroll position, and update() at once shows
        // or hides the search field and scrollbar and relabels the button.
        explore = addRenderableWidget(
            NexusButton(
                left + MachineDetailLayout.width - MachineDetailLayout.inset - 148,
                top + MachineDetailLayout.recipesY,
                148,
                text("explore"),
            ) {
                exploring = !exploring
                offset = 0
                query = ""
                search.value = ""
                requestDue = true
                update()
            },
        )
        addRenderableWidget(
            NexusButton(
                left + MachineDetailLayout.inset,
                top + MachineDetailLayout.height - 32,
                148,
                Component.translatable(
                    when {
                        // The back label depends on how the screen was reached: through a module,
                        // from a terminal in device mode, or from the machine list.
                        parent.menu.device?.module != null -> "gui.nexus_storage.module.back"

                        parent.menu.view?.mode == TerminalMode.DEVICE ->
                            "gui.nexus_storage.close"

                        else -> "gui.nexus_storage.back_to_terminal"
                    },
                ),
            ) { onClose() },
        )
        // Offered only in machine-list mode for a configurable machine without settings. When
        // settings exist, the settings button below takes the same spot, and the empty and
        // non-empty checks never both hold.
        if (data.canConfigure && data.settings.isEmpty() &&
            parent.menu.view?.mode == TerminalMode.MACHINES
        ) {
            addRenderableWidget(
                NexusButton(
                    left + 248,
                    top + MachineDetailLayout.height - 32,
                    168,
                    Component.translatable("gui.nexus_storage.module.configure"),
                ) { parent.send(TerminalAction.CONFIGURE_MACHINE, token = data.id) },
            )
        }
        if (data.settings.isNotEmpty()) {
            addRenderableWidget(
                NexusButton(
                    left + 248,
                    top + MachineDetailLayout.height - 32,
                    168,
                    Component.translatable(
                        "gui.nexus_storage.machine.configuration.title",
                    ),
                ) {
                    // The configuration screen receives this screen and the current readout, so it
                    // has this screen to return to.
                    minecraft!!.setScreen(
                        NexusMachineConfigurationScreen(this, parent, data),
                    )
                }
            )
        }
        // Syncs widget visibility, scroll range and button label with the state kept across init.
        update()
    }

    private fun update() {
        search.visible = exploring
        // Counts rows of 14 products, rounded up: 30 products give (30 + 13) / 14 = 3 rows. The 2
        // matches the two rows the grid draws in explore mode.
        scrollbar.range =
            ScrollRange(
                (
                    data.totalProducts + 14 - 1
                    ) / 14,
                2,
            )
        // The stored offset may lie outside a range that shrank, so it is clamped before the
        // scrollbar shows it.
        scrollbar.offset = scrollbar.range.clamp(offset)
        // Hidden in preview mode, and also when the range maximum is 0.
        scrollbar.visible = exploring && scrollbar.range.maximum > 0
        explore.message = text(if (exploring) "overview" else "explore")
    }

    override fun tick() {
        val player = minecraft!!.player
        // Leaves for the game world when the player's open container is no longer the terminal
        // menu, or when the player is missing or dead.
        if (player?.containerMenu != parent.menu || player?.isAlive != true) {
            minecraft!!.setScreen(null)
            return
        }
        // takePreview hands over the latest answer; an answer about a machine with another id is
        // ignored.
        val preview = parent.menu.takePreview()
        if (preview?.machine != null) {
            if (preview.machine.id == data.id) {
                // Built from the incoming product count, so the local offset is clamped against
                // the answer's own rows before it is compared with scrollRow.
                val range = ScrollRange(
                    (
                        preview.machine.totalProducts + 14 - 1
                        ) / 14,
                    2,
                )
                // Only accept the readout that answers the current query and scroll position.
                if (preview.machine.query == query &&
                    preview.machine.scrollRow == range.clamp(offset)
                ) {
                    data = preview.machine
                    // Adopts the row the answer reports, keeping offset in step with the readout
                    // being shown.
                    offset = data.scrollRow
                    update()
                }
            }
        } else if (preview != null && preview.machine == null) {
            // A preview without a machine keeps the last readout on screen but marks it
            // unavailable and drops its operation, which removes the progress section from
            // renderBackground.
            data = data.copy(status = text("unavailable"), operation = null, available = false)
        }
        // Requests go out every 10 ticks as a refresh, and every 3 ticks while requestDue is set;
        // for example, a query typed at tick 7 is sent at tick 9. The scroll offset travels in the
        // quantity parameter.
        ticks++
        if (ticks % 10 == 0 || requestDue && ticks % 3 == 0) {
            parent.send(
                TerminalAction.INSPECT_MACHINE,
                query = query,
                quantity = offset,
                token = data.id,
            )
            // Cleared only after sending, so any later edit sets it again.
            requestDue = false
        }
    }

    override fun renderBackground(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Everything static is drawn here, beneath the widgets that super.render draws afterwards.
        renderTransparentBackground(graphics)
        NexusPanel.draw(
            graphics,
            left,
            top,
            MachineDetailLayout.width,
            MachineDetailLayout.height,
            NexusTheme.Background.base,
            NexusTheme.Border.strong,
        )
        graphics.drawString(
            font,
            text("title"),
            left + MachineDetailLayout.inset,
            top + 12,
            NexusTheme.Text.accent,
            false,
        )
        NexusPanel.draw(
            graphics,
            left + MachineDetailLayout.inset,
            top + MachineDetailLayout.headerY,
            MachineDetailLayout.modelSize,
            MachineDetailLayout.modelSize,
            NexusTheme.Background.void,
        )
        // The item is scaled four times from an origin 8 pixels inside the model panel, so a
        // 16-pixel item fills 64 pixels; push and pop keep the scale from reaching later drawing.
        graphics.pose().pushPose()
        graphics.pose().translate(
            (left + MachineDetailLayout.inset + 8).toFloat(),
            (top + MachineDetailLayout.headerY + 8).toFloat(),
            0f,
        )
        graphics.pose().scale(4f, 4f, 1f)
        graphics.renderItem(data.item, 0, 0)
        graphics.pose().popPose()
        val identityX = left + MachineDetailLayout.textX
        graphics.drawString(
            font,
            font.plainSubstrByWidth(
                data.item.hoverName.string,
                304,
            ),
            identityX,
            top + MachineDetailLayout.headerY,
            NexusTheme.Text.primary,
            false,
        )
        graphics.drawString(
            font,
            font.plainSubstrByWidth(
                data.type,
                304,
            ),
            identityX,
            top + MachineDetailLayout.headerY + 16,
            NexusTheme.Text.tertiary,
            false,
        )
        // The type's namespace picks the mod's display name. A type without ':' uses the whole
        // string, and a namespace with no loaded mod is shown as it is.
        val namespace = data.type.substringBefore(':')
        val source = ModList.get().getModContainerById(namespace).map {
            it.modInfo.displayName
        }.orElse(namespace)
        graphics.drawString(
            font,
            source,
            identityX,
            top + MachineDetailLayout.headerY + 32,
            NexusTheme.Text.secondary,
            false,
        )
        val identityStatusY = top + MachineDetailLayout.statusY
        // A small square before the status, in the success color when available and in the warning
        // color otherwise.
        graphics.fill(
            identityX,
            identityStatusY + 2,
            identityX + 4,
            identityStatusY + 6,
            if (data.available) NexusTheme.Status.success else NexusTheme.Status.warning,
        )
        graphics.drawString(
            font,
            data.status,
            identityX + 8,
            identityStatusY,
            NexusTheme.Text.primary,
            false,
        )
        graphics.drawString(
            font,
            data.execution,
            identityX,
            identityStatusY + 12,
            NexusTheme.Text.secondary,
            false,
        )
        graphics.drawString(
            font,
            data.location,
            identityX,
            top + MachineDetailLayout.locationY,
            NexusTheme.Text.tertiary,
            false,
        )
        // Adds the separator only once the text already holds a name, so it never leads; the
        // joined plain string is then cut to 400 pixels.
        val capabilities = data.capabilities.fold(Component.empty()) { all, name ->
            if (all.string.isNotEmpty()) all.append(" · ")
            all.append(name)
        }
        graphics.drawString(
            font,
            font.plainSubstrByWidth(
                capabilities.string,
                400,
            ),
            left + MachineDetailLayout.inset,
            top + MachineDetailLayout.capabilitiesY,
            NexusTheme.Text.accent,
            false,
        )
        // The upgrade row appears only when there are slots; equipment() also turns a module into
        // one slot.
        val equipment = equipment()
        if (equipment.isNotEmpty()) {
            graphics.drawString(
                font,
                font.plainSubstrByWidth(
                    text("upgrades").string,
                    122,
                ),
                left + MachineDetailLayout.inset,
                top + MachineDetailLayout.equipmentY + 4,
                NexusTheme.Text.secondary,
                false,
            )
            // Slots step by equipmentPitch from equipmentX; render uses the same offsets to find
            // the hovered slot.
            equipment.forEachIndexed { index, entry ->
                val x = left + MachineDetailLayout.equipmentX + index * MachineDetailLayout.equipmentPitch
                val y = top + MachineDetailLayout.equipmentY
                NexusPanel.draw(
                    graphics,
                    x,
                    y,
                    22,
                    22,
                )
                graphics.renderItem(
                    entry.item,
                    x + 3,
                    y + 2,
                )
                // Installed count, right-aligned in the slot.
                graphics.drawString(
                    font,
                    entry.installed.toString(),
                    x + 22 - font.width(entry.installed.toString()),
                    y + 13,
                    if (entry.installed > 0) NexusTheme.Text.primary else NexusTheme.Text.tertiary,
                    true,
                )
            }
        }
        graphics.drawString(
            font,
            text(
                "recipes",
                data.recipes,
            ),
            left + MachineDetailLayout.inset,
            top + MachineDetailLayout.recipesY + 6,
            NexusTheme.Text.secondary,
            false,
        )
        // In explore mode a frame is drawn behind the search widget; otherwise a hint takes its
        // place.
        if (exploring) {
            NexusPanel.draw(
                graphics,
                left + MachineDetailLayout.inset,
                top + MachineDetailLayout.searchY,
                252,
                20,
            )
        } else {
            graphics.drawString(
                font,
                text("products_preview"),
                left + MachineDetailLayout.inset,
                top + MachineDetailLayout.searchY + 6,
                NexusTheme.Text.tertiary,
                false,
            )
        }
        // Preview shows at most 6 products and explore at most 28, two rows of 14; for example,
        // index 17 lands in column 3 of row 1.
        val products = data.products.take(if (exploring) 28 else 6)
        products.forEachIndexed { index, product ->
            val x = left + MachineDetailLayout.inset + (index % 14) * 22
            val y = top + MachineDetailLayout.productsY + (index / 14) * 22
            NexusPanel.draw(graphics, x, y, 21, 21)
            NexusResourceIcon.draw(
                graphics,
                product.item,
                product.fluid,
                x + 3,
                y + 3,
                "",
                product.visual,
            )
        }
        // Without an operation, drawing ends here, so the output item, bar and percentage appear
        // only while something runs.
        val operation = data.operation ?: return
        val progressX = left + MachineDetailLayout.progressX
        val progressY = top + MachineDetailLayout.productsY
        // Output item first, with the bar below it and the percentage below the bar.
        graphics.renderItem(operation.output, progressX + 23, progressY)
        NexusProgressBar.draw(
            graphics,
            progressX,
            progressY + 24,
            MachineDetailLayout.progressWidth,
            4,
            operation.ticks,
            operation.duration,
        )
        // A Long is used so ticks * 100 cannot overflow. For example, 45 of 180 ticks gives 25%; with
        // no duration the bar is empty, and so is the percentage.
        val percent = if (operation.duration <= 0L) 0L else operation.ticks * 100L /
            operation.duration
        graphics.drawCenteredString(
            font,
            "$percent%",
            progressX + 31,
            progressY + 32,
            NexusTheme.Text.secondary,
        )
    }

    override fun render(
        graphics: GuiGraphics,
        mouseX: Int,
        mouseY: Int,
        partialTick: Float,
    ) {
        // Widgets draw first, so the tooltips rendered after this sit on top of them.
        super.render(graphics, mouseX, mouseY, partialTick)
        val equipmentY = top + MachineDetailLayout.equipmentY
        // Vertically only the 22-pixel slot height is checked; the slot index is the horizontal
        // distance divided by the pitch, and getOrNull ignores positions past the last slot.
        if (mouseY in equipmentY until equipmentY + 22 &&
            mouseX >= left + MachineDetailLayout.equipmentX
        ) {
            val index = (
                mouseX - left - MachineDetailLayout.equipmentX
                ) / MachineDetailLayout.equipmentPitch
            equipment().getOrNull(index)?.let { entry ->
                graphics.renderComponentTooltip(
                    font,
                    listOf(
                        entry.item.hoverName,
                        text(
                            "upgrade_count",
                            entry.installed,
                            entry.limit,
                        ),
                        data.module?.let {
                            // With a module the hint follows its state: busy is checked first,
                            // then whether the slot is empty. Without a module a fixed
                            // native-configuration line is shown.
                            Component.translatable(
                                "gui.nexus_storage.module." +
                                    when {
                                        it.busy -> "busy"
                                        entry.installed == 0 -> "install_hint"

                                        else -> "installed_hint"
                                    },
                            )
                        } ?: text("native_configuration"),
                    ),
                    mouseX,
                    mouseY,
                )
            }
        }
        // Grid-relative coordinates; 308 is 14 cells of 22 pixels.
        val gridX = mouseX - left - MachineDetailLayout.inset
        val gridY = mouseY - top - MachineDetailLayout.productsY
        if (gridX !in 0 until 308 ||
            gridY !in 0 until MachineDetailLayout.productsHeight
        ) {
            return
        }
        val shownProducts = data.products.take(if (exploring) 28 else 6)
        // Row-major lookup mirroring the drawing: gridX 50 and gridY 30 give row 1, column 2,
        // index 16. Cells beyond the shown products hit getOrNull and show nothing.
        val product = shownProducts.getOrNull(
            gridY / 22 * 14 +
                gridX / 22,
        ) ?: return
        // Products with an empty item show their name instead of an item tooltip.
        if (product.item.isEmpty) {
            graphics.renderTooltip(font, product.name, mouseX, mouseY)
        } else {
            graphics.renderTooltip(font, product.item, mouseX, mouseY)
        }
    }

    // A manufacturing module shows its expected item as a single slot.
    private fun equipment(): List<NexusMachineEquipment> = data.module?.let {
        // The single slot counts as installed once the module holds an item, with a limit of one;
        // without a module the readout's own equipment list is used.
        listOf(
            NexusMachineEquipment(
                it.expected,
                if (it.installed.isEmpty()) 0 else 1,
                1,
            ),
        )
    } ?: data.equipment

    override fun mouseScrolled(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        if (scrollbar.visible && scrollY != 0.0 &&
            mouseY >= top + MachineDetailLayout.productsY &&
            mouseY < top + MachineDetailLayout.productsY + MachineDetailLayout.productsHeight
        ) {
            // Scrolling up, with a positive scrollY, moves one row toward the top, and scrolling
            // down moves one row further. This applies only inside the grid's vertical band and
            // only while the scrollbar is visible.
            scrollbar.move(scrollbar.offset - if (scrollY > 0) 1 else -1)
            return true
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY)
    }

    override fun keyPressed(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // A focused search field takes every key except Escape and Tab.
        if (search.visible && search.isFocused &&
            keyCode != GLFW.GLFW_KEY_ESCAPE && keyCode != GLFW.GLFW_KEY_TAB
        ) {
            // Returning true here keeps typed letters from reaching the screen's own shortcuts;
            // Escape still falls through and closes the screen.
            search.keyPressed(keyCode, scanCode, modifiers)
            return true
        }
        // Paging keys go to the scrollbar only while it is visible; otherwise they reach the
        // default handling.
        if (scrollbar.visible && keyCode in setOf(
                GLFW.GLFW_KEY_PAGE_UP,
                GLFW.GLFW_KEY_PAGE_DOWN,
                GLFW.GLFW_KEY_HOME,
                GLFW.GLFW_KEY_END,
            )
        ) {
            return scrollbar.keyPressed(
                keyCode,
                scanCode,
                modifiers,
            )
        }
        return super.keyPressed(keyCode, scanCode, modifiers)
    }

    override fun removed() {
        super.removed()
        // Restores the GUI scale that init changed with fit.
        NexusScreenScale.restore(minecraft!!)
    }

    /**
     * Narration reads the same identity, status, location and recipe lines the panel draws,
     * separated by ". ".
     */
    override fun getNarrationMessage(): Component = Component.empty()
        .append(data.item.hoverName)
        .append(". ")
        .append(data.type)
        .append(". ")
        .append(data.status)
        .append(". ")
        .append(data.execution)
        .append(". ")
        .append(data.location)
        .append(". ")
        .append(
            text(
                "recipes",
                data.recipes,
            ),
        )

    override fun onClose() {
        // A terminal in device mode with no module has no list to go back to, so the parent closes
        // too. Otherwise the terminal is shown again while its menu is still open on the player,
        // and the world is shown if not.
        if (parent.menu.view?.mode == TerminalMode.DEVICE && parent.menu.device?.module == null) {
            parent.onClose()
            return
        }
        val player = minecraft!!.player
        minecraft!!.setScreen(if (player?.containerMenu == parent.menu) parent else null)
    }

    /**
     * The game keeps running while this screen is open.
     */
    override fun isPauseScreen(): Boolean = false

    /**
     * Every machine string shares the gui.nexus_storage.machine. prefix, and key completes it; the
     * arguments fill the translation's placeholders.
     */
    private fun text(key: String, vararg arguments: Any) =
        Component.translatable("gui.nexus_storage.machine.$key", *arguments)
}

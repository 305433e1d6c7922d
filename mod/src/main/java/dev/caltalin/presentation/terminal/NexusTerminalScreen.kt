/*
 * Builds and runs the client-side terminal GUI for a NexusTerminalMenu. Every widget is created
 * once per layout in init, then each tick updateControls shows, hides, labels and enables them for
 * the mode in menu.view. Server state arrives through menu.view, menu.device, displayedRows and
 * displayedPanels; every player action goes back as a TerminalActionPayload through send, stamped
 * with the session and the view's revision. containerTick reconciles local intent with the latest
 * view: a pending scroll target, a debounced search query and a shift-drag quick deposit. It also
 * opens the preview, job or machine screen once the menu hands over a preview payload.
 */
package dev.caltalin.presentation.terminal

import dev.caltalin.api.production.ProductionStrategy
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.application.format.DisplayAmounts
import dev.caltalin.domain.network.NodeRole
import dev.caltalin.infrastructure.menu.NexusTerminalMenu
import dev.caltalin.infrastructure.menu.TerminalLayout
import dev.caltalin.infrastructure.network.StorageStatus
import dev.caltalin.infrastructure.network.TerminalAction
import dev.caltalin.infrastructure.network.TerminalActionPayload
import dev.caltalin.infrastructure.network.TerminalMode
import dev.caltalin.infrastructure.network.TerminalResourceFilter
import dev.caltalin.presentation.theme.NexusFonts
import dev.caltalin.presentation.theme.NexusTheme
import dev.caltalin.presentation.widget.NexusButton
import dev.caltalin.presentation.widget.NexusJobRow
import dev.caltalin.presentation.widget.NexusListRow
import dev.caltalin.presentation.widget.NexusMachineSlot
import dev.caltalin.presentation.widget.NexusPanel
import dev.caltalin.presentation.widget.NexusResourceSlot
import dev.caltalin.presentation.widget.NexusScrollbar
import dev.caltalin.presentation.widget.NexusSearchField
import dev.caltalin.presentation.widget.NexusSidebarItem
import dev.caltalin.presentation.widget.ScrollRange
import java.util.UUID
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.Tooltip
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen
import net.minecraft.network.chat.Component
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.inventory.ClickType
import net.minecraft.world.item.ItemStack
import net.neoforged.neoforge.network.PacketDistributor
import org.lwjgl.glfw.GLFW

class NexusTerminalScreen(
    menu: NexusTerminalMenu,
    inventory: Inventory,
    title: Component,
) : AbstractContainerScreen<NexusTerminalMenu>(menu, inventory, title) {

    /**
     * Draws in panel-local coordinates inside renderBg's translated pose, and gets leftPos and
     * topPos explicitly for its tooltips.
     */
    private val dashboard = TerminalDashboard(menu, NexusFonts.font)
    private val machineSlots = mutableListOf<NexusMachineSlot>()
    /**
     * Hardware panel actions, with their row index and token, go out through the same send path as
     * this screen's own buttons.
     */
    private val hardware = ServerHardwarePanel(menu, NexusFonts.font) { action, index, token ->
        send(action, index, token = token)
    }
    private val technology = TechnologyPanel(menu, NexusFonts.font)
    /**
     * The module panel supplies no row index, so its payloads carry send's default row 0.
     */
    private val manufacturingModule = ManufacturingModulePanel(menu, NexusFonts.font) { action, token ->
        send(action, token = token)
    }
    private lateinit var installMachine: NexusButton
    private lateinit var removeMachine: NexusButton
    private lateinit var interfaceMode: NexusButton
    /**
     * Index 0..8 into machineSlots and into device.machines. It picks the machine REMOVE_MACHINE
     * targets and is passed to the dashboard for highlighting.
     */
    private var selectedMachine = 0
    private lateinit var search: NexusSearchField
    private lateinit var action: NexusButton
    private lateinit var details: NexusButton
    private lateinit var scrollbar: NexusScrollbar
    /**
     * Scroll row the player asked for that the server has not yet confirmed. containerTick resends
     * SCROLL until view.scrollRow matches it. It is cleared when the mode changes.
     */
    private var requestedScroll: Int? = null
    /**
     * Mode that requestedScroll belongs to, so a change of mode can be detected in updateControls.
     */
    private var scrollMode: TerminalMode? = null
    private lateinit var quantity: NexusSearchField
    private lateinit var maximum: NexusButton
    private lateinit var filter: NexusButton
    private lateinit var sort: NexusButton
    private val tabs = mutableMapOf<TerminalMode, NexusButton>()
    private val jobRows = mutableListOf<NexusJobRow>()
    private val slots = mutableListOf<NexusResourceSlot>()
    private val rows = mutableListOf<NexusListRow>()
    private val settingButtons = mutableListOf<NexusButton>()
    private lateinit var guiScale: NexusButton
    private lateinit var fontChoice: NexusButton
    /**
     * Index into the current page of displayedRows or displayedPanels. Tab, filter and scroll
     * changes reset it to 0 because the page content changes under it.
     */
    private var selected = 0
    /**
     * Debounce countdown in ticks. The search responder sets it to 3, and containerTick decrements
     * it to 2, 1 and then 0, so the query is sent on the third tick after the last keystroke.
     */
    private var searchDelay = 0
    /**
     * Last query sent to the server. It also carries the typed text across a re-run of init, when
     * the search field is recreated.
     */
    private var sentQuery = ""
    /**
     * Mode whose query the search field currently holds. When the view reports another mode, the
     * field is overwritten with that mode's query.
     */
    private var searchMode: TerminalMode = TerminalMode.STORAGE
    /**
     * Kept outside the widget so the quantity survives init recreating the field and useQuantity
     * calls made before the field exists.
     */
    private var quantityText = "1"
    /**
     * Counter that throttles INSPECT_MACHINE requests in containerTick to every tenth tick.
     */
    private var inspectionTicks = 0
    private val quickDeposit = QuickDepositGesture()

    init {
        // Set here, before the first init, because super.init centres leftPos and topPos using
        // imageWidth and imageHeight.
        imageWidth = TerminalLayout.width
        imageHeight = TerminalLayout.height
    }

    override fun init() {
        font = NexusFonts.font
        // The scale is fitted before the scaled window size is read, so width and height and the
        // centring below use the fitted scale; removed restores it.
        NexusScreenScale.fit(minecraft!!, imageWidth, imageHeight)
        width = minecraft!!.window.guiScaledWidth
        height = minecraft!!.window.guiScaledHeight
        // init runs again on every resize. The typed text is saved before the field is rebuilt. On
        // the first call the lateinit field is still unset, hence the check.
        if (::search.isInitialized) sentQuery = search.value
        // AbstractContainerScreen.init centres leftPos and topPos from width and height, which
        // every widget position below adds to.
        super.init()
        // The lists are rebuilt from scratch so each holds only this layout's widgets.
        // updateControls walks them by index, in step with displayedRows, displayedPanels and
        // TerminalPreferences.switches.
        tabs.clear()
        slots.clear()
        rows.clear()
        settingButtons.clear()
        machineSlots.clear()
        jobRows.clear()

        search = addRenderableWidget(
            NexusSearchField(font, leftPos + 110, topPos + 34, 228, TerminalLayout.maxQueryLength).apply {
                value = sentQuery
                // Each edit restarts the debounce instead of sending at once; containerTick does
                // the actual send.
                setResponder { searchDelay = 3 }
            },
        )
        // Filter changes the list content, so the selection returns to the first entry before the
        // server is asked.
        filter = button(TerminalVisualLayout.filterX, TerminalLayout.searchY, TerminalVisualLayout.filterWidth, "filter.items") {
            selected = 0
            send(TerminalAction.FILTER)
        }
        var y = TerminalVisualLayout.navigationY
        // HOST and DEVICE get no sidebar entry. The y given here is only provisional, because
        // updateControls restacks the visible tabs each tick.
        TerminalMode.entries.filter { it != TerminalMode.HOST && it != TerminalMode.DEVICE }.forEach { mode ->
            tabs[mode] = addRenderableWidget(NexusSidebarItem(
                leftPos + TerminalVisualLayout.sidebarX, topPos + y, TerminalVisualLayout.sidebarWidth, mode,
                text("tab.${mode.name.lowercase()}"),
            ) {
                selected = 0
                // valueOf requires a TerminalAction entry with the same name as each tab mode; a
                // missing one throws IllegalArgumentException during init.
                send(TerminalAction.valueOf(mode.name))
            }.apply { height = 16 })
            y += TerminalVisualLayout.navigationPitch
        }
        quantity = addRenderableWidget(
            NexusSearchField(font, leftPos + 12, topPos + 176, 36, 5).apply {
                value = quantityText
                // Only digits or an empty string are accepted, and with the length cap of 5 the
                // largest value is 99999. Empty parses to 0 through toIntOrNull.
                setFilter { it.isEmpty() || it.all(Char::isDigit) }
                setResponder { quantityText = it }
            },
        )
        maximum = button(TerminalVisualLayout.maximumX, TerminalVisualLayout.quantityY, TerminalVisualLayout.maximumWidth, "maximum") {
            // Sends the selected row index with CRAFTABLE; the reply is whatever the server does
            // with it.
            send(TerminalAction.CRAFTABLE, selected)
        }
        action = button(TerminalVisualLayout.sidebarX, TerminalVisualLayout.depositY, TerminalVisualLayout.sidebarWidth, "deposit") {
            // One button whose meaning follows the mode; its label and enabled state come from
            // updateControls.
            when (menu.view?.mode) {
                TerminalMode.CRAFTING -> send(
                    TerminalAction.PREVIEW,
                    selected,
                    quantity = quantity.value.toIntOrNull()?:0,
                )
                TerminalMode.SERVERS -> send(TerminalAction.HOST)
                TerminalMode.JOBS -> send(
                    TerminalAction.CANCEL,
                    selected,
                    token = menu.displayedRows[selected]?.job,
                )
                TerminalMode.MACHINES, TerminalMode.NETWORK -> inspect()
                else -> send(TerminalAction.DEPOSIT)
            }
        }
        details = button(TerminalVisualLayout.sidebarX, 172, TerminalVisualLayout.sidebarWidth, "details", ::inspect)
        // Shares the action button's position. updateControls shows sort only in STORAGE and never
        // shows action there, so the two never appear together.
        sort = button(TerminalVisualLayout.sidebarX, TerminalVisualLayout.depositY, TerminalVisualLayout.sidebarWidth, "sort.name") { send(TerminalAction.SORT) }
        scrollbar = addRenderableWidget(
            NexusScrollbar(leftPos + TerminalVisualLayout.scrollbarX, topPos + TerminalLayout.gridY, TerminalVisualLayout.viewportHeight) {
                requestedScroll = it
                selected = 0
            },
        )
        // Slots are laid out row-major: index i sits at column i % columns and row i / columns.
        // For example, with 9 columns, slot 10 is at column 1, row 1.
        for (slot in 0 until TerminalLayout.pageSize) {
            slots += addRenderableWidget(
                NexusResourceSlot(
                    leftPos + TerminalLayout.gridX + (slot % TerminalLayout.columns) * TerminalLayout.gridPitch,
                    topPos + TerminalLayout.gridY + (slot / TerminalLayout.columns) * TerminalLayout.gridPitch,
                ) { single ->
                    selected = slot
                    // In STORAGE, a click deposits a carried stack or takes one or a stack. In
                    // CRAFTING it opens the quantity screen for that row. Other modes only change
                    // the selection.
                    val viewMode = menu.view?.mode
                    if (viewMode == TerminalMode.STORAGE) {
                        val row = menu.displayedRows[slot]
                        // A carried stack goes into storage unless the slot holds a non-item resource.
                        if (!menu.carried.isEmpty && (row == null || !row.item.isEmpty)) {
                            send(TerminalAction.DEPOSIT)
                        } else send(if (single) TerminalAction.TAKE_ONE else TerminalAction.TAKE_STACK, slot)
                    } else if (menu.view?.mode == TerminalMode.CRAFTING) {
                        menu.displayedRows[slot]?.let { minecraft!!.setScreen(NexusCraftQuantityScreen(this, it)) }
                    }
                },
            )
        }
        // One clickable row per panel line, used for MACHINES panels. A click selects it and then
        // requests details through inspect.
        for (slot in 0 until TerminalLayout.panelRows) {
            rows += addRenderableWidget(NexusListRow(leftPos + TerminalLayout.gridX, topPos + TerminalLayout.gridY + slot * TerminalLayout.gridPitch, TerminalVisualLayout.contentWidth) {
                selected = slot
                inspect()
            })
        }
        // Job rows share the panel rows' positions; updateControls shows them only in JOBS.
        for (slot in 0 until TerminalLayout.panelRows) {
            jobRows += addRenderableWidget(NexusJobRow(leftPos + TerminalLayout.gridX, topPos + TerminalLayout.gridY + slot * TerminalLayout.gridPitch, TerminalVisualLayout.contentWidth) {
                selected = slot
                inspect()
            })
        }
        // The button order follows TerminalPreferences.switches, and updateControls reads
        // switches[index] back for each label, so both depend on the same order.
        TerminalPreferences.switches.forEachIndexed { index, (key, value) ->
            settingButtons += button(TerminalLayout.gridX, TerminalLayout.gridY + index * TerminalVisualLayout.settingPitch, TerminalVisualLayout.contentWidth, "settings.$key") {
                TerminalPreferences.toggle(value)
            }.apply { height = TerminalVisualLayout.settingHeight }
        }
        // Placed one pitch below the last switch button; fontChoice sits one pitch further down.
        guiScale = button(TerminalLayout.gridX, TerminalLayout.gridY + settingButtons.size * TerminalVisualLayout.settingPitch, TerminalVisualLayout.contentWidth, "settings.gui_scale") {
            TerminalPreferences.cycleGuiScale(minecraft!!)
        }.apply { height = TerminalVisualLayout.settingHeight }
        fontChoice = button(TerminalLayout.gridX, TerminalLayout.gridY + (settingButtons.size + 1) * TerminalVisualLayout.settingPitch, TerminalVisualLayout.contentWidth, "settings.font") {
            TerminalPreferences.cycleFont()
        }.apply { height = TerminalVisualLayout.settingHeight }
        // 3×3 machine grid: slot i is at column i % 3, row i / 3. Clicking with a carried stack
        // also asks to install it, matching the nine-machine limit checked in updateControls.
        for (slot in 0 until 9) machineSlots += addRenderableWidget(
            NexusMachineSlot(
                leftPos + TerminalLayout.gridX + (slot % 3) * TerminalVisualLayout.machinePitch,
                topPos + TerminalLayout.gridY + (slot / 3) * TerminalVisualLayout.machinePitch,
            ) {
                selectedMachine = slot
                if (!menu.carried.isEmpty) send(TerminalAction.INSTALL_MACHINE)
            },
        )
        installMachine = button(TerminalVisualLayout.machineDetailX, TerminalVisualLayout.deviceActionY, 104, "install_machine") {
            send(TerminalAction.INSTALL_MACHINE)
        }
        removeMachine = button(TerminalVisualLayout.detailX, TerminalVisualLayout.deviceActionY, TerminalVisualLayout.detailWidth, "remove_machine") {
            // Sends the id of the machine at selectedMachine, or null when that position holds
            // none.
            send(TerminalAction.REMOVE_MACHINE, token = menu.device?.machines?.getOrNull(selectedMachine)?.id)
        }
        interfaceMode = button(TerminalLayout.gridX, TerminalVisualLayout.deviceActionY, TerminalVisualLayout.contentWidth, "interface_mode") {
            send(TerminalAction.INTERFACE_MODE)
        }
        // Panel widgets are registered so they are rendered and receive input like the screen's
        // own widgets.
        hardware.widgets(leftPos, topPos).forEach(::addRenderableWidget)
        technology.widgets(leftPos, topPos).forEach(::addRenderableWidget)
        manufacturingModule.widgets(leftPos, topPos).forEach(::addRenderableWidget)
        // Runs once here so visibility is right before the first frame. It needs every lateinit
        // widget above to be assigned.
        updateControls()
    }

    override fun containerTick() {
        super.containerTick()
        updateControls()
        // Scroll handshake. For example, if the request is row 4 and the view shows row 2, SCROLL
        // with quantity 4 is sent each tick until the view reports 4; then the request is dropped.
        requestedScroll?.let { target ->
            if (menu.view?.scrollRow == target) requestedScroll = null
            else send(TerminalAction.SCROLL, quantity = target)
        }
        // Leaving STORAGE cancels any drag in progress so no slots are quick-moved from another
        // mode.
        if (menu.view?.mode != TerminalMode.STORAGE) quickDeposit.clear()
        // Shift-drag over inventory slots quick-moves each visited slot into storage.
        quickDeposit.tick(menu) { index ->
            minecraft!!.gameMode?.handleInventoryMouseClick(
                menu.containerId, index, 0, ClickType.QUICK_MOVE, minecraft!!.player!!,
            )
        }
        // On a mode change the field takes the server's query for the new mode and the debounce is
        // zeroed, so the previous tab's text is not sent into the new one.
        menu.view?.let { view ->
            if (view.mode != searchMode) {
                searchMode = view.mode
                sentQuery = view.query
                search.value = view.query
                searchDelay = 0
            }
        }
        // Decrement comes before the check, so a delay of 3 sends on the third tick. Re-arming to
        // 3 after a send allows at most one SEARCH every three ticks while the view catches up.
        // SETTINGS has no search.
        if (searchDelay > 0) searchDelay--
        menu.view?.let { if (searchDelay == 0 && it.mode != TerminalMode.SETTINGS && it.query != search.value) {
            sentQuery = search.value
            send(TerminalAction.SEARCH, query = sentQuery)
            searchDelay = 3
        } }
        // Postfix ++ tests the old value, so the first qualifying tick (0) fires, then 10, 20 and
        // so on. A request goes out only when the device has exactly one machine.
        if (menu.view?.mode == TerminalMode.DEVICE && menu.device?.module == null && inspectionTicks++ % 10 == 0) {
            menu.device?.machines?.singleOrNull()?.let { send(TerminalAction.INSPECT_MACHINE, token = it.id) }
        }
        // Only part 0 of a preview opens a screen. A job opens the job screen, a machine opens the
        // machine screen, and anything else opens the craft preview.
        menu.takePreview()?.takeIf { it.part == 0 }?.let { payload -> minecraft!!.setScreen(
            payload.job?.let { NexusJobScreen(this, it) }
                ?: payload.machine?.let { NexusMachineScreen(this, it) }
                ?: NexusCraftPreviewScreen(this, payload),
        ) }
    }

    private fun updateControls() {
        hardware.update()
        technology.update()
        manufacturingModule.update()
        val view = menu.view
        val mode = view?.mode
        // True in HOST always, and in MACHINES only for a CAPABILITY_STORAGE device. It replaces
        // the search, action, scrollbar and panel rows with the machine grid.
        val machineGrid = mode in setOf(TerminalMode.HOST, TerminalMode.MACHINES) &&
            (mode == TerminalMode.HOST || menu.device?.role == NodeRole.CAPABILITY_STORAGE)
        installMachine.visible = machineGrid
        // Install needs an available device, a carried stack and fewer than nine machines; a
        // missing machine list counts as 0 through orZero.
        installMachine.active = menu.device?.available == true &&
            !menu.carried.isEmpty && menu.device?.machines?.size.orZero() < 9
        removeMachine.visible = machineGrid
        // Removing needs an empty hand, so the removed machine is not mixed with a carried stack,
        // and a machine at the selected position.
        removeMachine.active = menu.carried.isEmpty && menu.device?.machines?.getOrNull(selectedMachine) != null
        interfaceMode.visible = mode == TerminalMode.NETWORK && menu.device?.role == NodeRole.EXTERNAL_INTERFACE
        interfaceMode.active = menu.device?.available == true
        // The mode name is appended only when the device reports a non-empty mode; otherwise the
        // label gets an empty component.
        interfaceMode.setMessage(text(
            "interface_mode",
            menu.device?.interfaceMode?.takeIf(String::isNotEmpty)?.let { text("interface_mode.${it.lowercase()}") }
                ?: Component.empty(),
        ))
        machineSlots.forEachIndexed { index, slot ->
            slot.visible = machineGrid
            slot.item = menu.device?.machines?.getOrNull(index)?.item ?: ItemStack.EMPTY
            // An empty position narrates as the install prompt, and an occupied one as the
            // machine's item name.
            slot.message = if (slot.item.isEmpty) text("install_machine") else slot.item.hoverName
            slot.isSelected = selectedMachine == index
        }
        val resourceMode = mode in setOf(TerminalMode.STORAGE, TerminalMode.CRAFTING, TerminalMode.JOBS)
        // renderBg and renderLabels read quantity.visible to decide whether to draw its frame and
        // label.
        quantity.visible = false
        maximum.visible = quantity.visible
        // Enabled only while storage is online and the selected row exists.
        maximum.active = view?.status == StorageStatus.ONLINE && menu.displayedRows[selected] != null
        search.setMessage(text(when (mode) {
            TerminalMode.CRAFTING -> if (view?.filter == TerminalResourceFilter.ITEMS) "search" else "search_resources"
            TerminalMode.JOBS -> "search_jobs"
            TerminalMode.MACHINES -> "search_machine"
            else -> if (view?.filter == TerminalResourceFilter.ITEMS) "search" else "search_resources"
        }))
        search.setHint(text(when (mode) {
            TerminalMode.CRAFTING -> if (view?.filter == TerminalResourceFilter.ITEMS) "search" else "search_resources"
            TerminalMode.JOBS -> "search_jobs"
            TerminalMode.MACHINES -> "search_machine"
            else -> if (view?.filter == TerminalResourceFilter.ITEMS) "search" else "search_resources"
        }))
        search.visible = mode in setOf(
            TerminalMode.STORAGE,
            TerminalMode.CRAFTING,
            TerminalMode.MACHINES,
            TerminalMode.JOBS,
        ) && !machineGrid
        filter.visible = resourceMode
        // view!! cannot fail here, because mode is JOBS only when view is non-null. Other modes
        // fall back to the ITEMS filter key.
        filter.message = text(if (mode == TerminalMode.JOBS) {
            "job_filter.${view!!.jobFilter.name.lowercase()}"
        } else "filter.${(view?.filter ?: TerminalResourceFilter.ITEMS).name.lowercase()}")
        // Visible tabs are restacked from navigationY, so hidden tabs leave no gap. For example, a
        // server device shows SERVERS at navigationY and NETWORK one pitch below. TERMINAL devices
        // show every tab, and other devices show only the current mode's tab.
        var y = TerminalVisualLayout.navigationY
        tabs.forEach { (tabMode, tab) ->
            val global = menu.device?.role == NodeRole.TERMINAL
            val shown = global || if (menu.device?.server != null) {
                tabMode in setOf(TerminalMode.SERVERS, TerminalMode.NETWORK)
            } else tabMode == mode
            tab.visible = shown
            if (tab.visible) { tab.y = topPos + y; y += TerminalVisualLayout.navigationPitch }
            tab.isSelected = tabMode == mode
        }
        action.visible = mode in setOf(
            TerminalMode.JOBS,
            TerminalMode.MACHINES,
            TerminalMode.NETWORK,
            TerminalMode.SERVERS,
        ) && !machineGrid
        action.setMessage(text(when (mode) {
            TerminalMode.SERVERS -> "installed_machines"
            TerminalMode.CRAFTING -> "plan"
            TerminalMode.JOBS -> "cancel"
            TerminalMode.MACHINES, TerminalMode.NETWORK -> "details"
            else -> "deposit"
        }))
        action.active = when (mode) {
            // view!! is safe because mode came from a non-null view. filter!! assumes the view
            // always carries a filter in CRAFTING. The quantity must lie in 1..maxCraftAmount.
            TerminalMode.CRAFTING -> view!!.status == StorageStatus.ONLINE &&
                menu.displayedRows[selected] != null &&
                (quantity.value.toIntOrNull()?:0) in 1..view.filter!!.maxCraftAmount
            // Cancel is offered only for these job states. Any other state, or an empty row,
            // disables the button.
            TerminalMode.JOBS -> menu.displayedRows[selected]?.jobState in setOf(
                "QUEUED", "RUNNING", "WAITING_DEPENDENCY", "WAITING_NETWORK", "WAITING_MACHINE",
                "WAITING_RESOURCE", "WAITING_OUTPUT_SPACE", "WAITING_ENERGY", "WAITING_COMPUTE",
                "WAITING_TRANSFER", "RECOVERY_REQUIRED",
            )
            TerminalMode.MACHINES -> menu.displayedPanels[selected] != null
            TerminalMode.NETWORK -> true
            TerminalMode.SERVERS -> menu.device?.server != null
            TerminalMode.STORAGE -> view?.status == StorageStatus.ONLINE && !menu.carried.isEmpty
            else -> false
        }
        details.visible = false
        details.active = menu.displayedRows[selected] != null
        sort.visible = mode == TerminalMode.STORAGE
        sort.setMessage(text("sort.${view?.sort?.name?.lowercase() ?: "name"}"))
        // A mode change drops the pending scroll, so a row meant for the old list is not requested
        // in the new one.
        if (scrollMode != mode) {
            scrollMode = mode
            requestedScroll = null
        }
        // The offset prefers the pending request, then the server's row, passed through
        // range.clamp. The request is then rewritten to the clamped value, so containerTick does
        // not keep asking for a row the list no longer has.
        scrollbar.range = ScrollRange(view?.totalRows ?: 0, TerminalLayout.rows)
        scrollbar.offset = scrollbar.range.clamp(requestedScroll ?: view?.scrollRow ?: 0)
        if (requestedScroll != null) requestedScroll = scrollbar.offset
        // Also hidden when range.maximum is 0, meaning everything fits without scrolling.
        scrollbar.visible = mode in setOf(
            TerminalMode.STORAGE,
            TerminalMode.CRAFTING,
            TerminalMode.MACHINES,
            TerminalMode.JOBS,
        ) && !machineGrid && scrollbar.range.maximum > 0
        slots.forEachIndexed { slotIndex, slot ->
            val row = menu.displayedRows[slotIndex]
            // Resource slots appear only in STORAGE and CRAFTING, and only while storage is
            // online.
            slot.visible = resourceMode && mode != TerminalMode.JOBS &&
                view?.status == StorageStatus.ONLINE
            // An empty slot stays clickable in STORAGE while carrying, so clicking it deposits the
            // stack.
            slot.active = row != null || mode == TerminalMode.STORAGE && !menu.carried.isEmpty
            slot.row = row
            // No highlight in STORAGE, because render moves the selection to whichever slot is
            // hovered.
            slot.isSelected = mode != TerminalMode.STORAGE && selected == slotIndex
            // The amount is blank only for a producible row with amount 0. A non-producible row
            // with 0 still shows the compacted 0, and an empty slot shows compact(0).
            slot.amount =
                if (row == null || (!row.producible || row.amount != 0L)) compact(row?.amount ?: 0)
                else ""
            slot.message = row?.let {
                text(
                    "resource_narration",
                    it.name,
                    it.amount,
                    it.jobState.takeIf(String::isNotEmpty)
                        ?.let { state -> text("job.${state.lowercase()}") } ?: Component.empty(),
                )
            } ?: text("empty_slot")
        }
        // Job rows map one-to-one onto displayedRows by page index and show only where a row
        // exists.
        jobRows.forEachIndexed { index, jobRow ->
            jobRow.row = menu.displayedRows[index]
            jobRow.visible = mode == TerminalMode.JOBS && jobRow.row != null
            jobRow.isSelected = selected == index
            jobRow.message = jobRow.row?.let {
                Component.empty().append(it.name).append(". ").append(text("job.${it.jobState.lowercase()}"))
            } ?: Component.empty()
        }
        // Panel rows map onto displayedPanels by index. Their lanes come from the panel's active
        // count and parallelism, and both become 0 when the panel is absent.
        rows.forEachIndexed { slot, row ->
            val panel = menu.displayedPanels[slot]
            row.visible = mode == TerminalMode.MACHINES && !machineGrid && panel != null
            row.title = panel?.title ?: Component.empty()
            row.summary = panel?.summary ?: Component.empty()
            row.item = panel?.item ?: ItemStack.EMPTY
            row.activeLanes = panel?.active ?: 0
            row.totalLanes = panel?.parallelism ?: 0
            row.message = Component.empty().append(row.title).append(". ").append(row.summary)
            row.isSelected = selected == slot
        }
        // Reads the switch at the same index init used, so each label shows the current enabled or
        // disabled state.
        settingButtons.forEachIndexed { index, button ->
            button.visible = mode == TerminalMode.SETTINGS
            val (key, setting) = TerminalPreferences.switches[index]
            button.setMessage(text("settings.$key", text(if (setting.get()) "enabled" else "disabled")))
        }
        guiScale.visible = mode == TerminalMode.SETTINGS
        fontChoice.visible = mode == TerminalMode.SETTINGS
        fontChoice.setMessage(text(
            "settings.font",
            text("settings.font.${TerminalPreferences.font.get().name.lowercase()}"),
        ))
        fontChoice.setTooltip(Tooltip.create(text("settings.font.hint")))
        // An option value of 0 is shown as the translated auto label; any other value is shown as
        // its number.
        val configured = minecraft!!.options.guiScale().get().let {
            if (it == 0) Component.translatable("options.guiScale.auto") else Component.literal(it.toString())
        }
        // calculateScale gives the scale the configured option would produce. If the window runs
        // at a smaller scale, the label shows the adapted value. For example, configured 4 with
        // actual 3 gives the scale_adapted text.
        val actual = minecraft!!.window.guiScale
        val maximum = minecraft!!.window.calculateScale(
            minecraft!!.options.guiScale().get(),
            minecraft!!.isEnforceUnicode,
        )
        val scale = if (actual < maximum) text("scale_adapted", configured, actual.toInt()) else configured
        guiScale.setMessage(text("settings.gui_scale", scale))
    }

    override fun renderBg(graphics: GuiGraphics, partialTick: Float, mouseX: Int, mouseY: Int) {
        NexusPanel.draw(
            graphics, leftPos, topPos, imageWidth, imageHeight,
            NexusTheme.Background.base, NexusTheme.Border.strong,
        )
        // One-pixel accent strip along the top edge of the panel.
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + 1, NexusTheme.Accent.primary)
        if (search.visible) {
            NexusPanel.draw(
                graphics, leftPos + TerminalLayout.gridX, topPos + TerminalLayout.searchY, TerminalLayout.searchWidth,
                20, NexusTheme.Background.surface, NexusTheme.Border.default,
            )
        }
        if (quantity.visible) {
            NexusPanel.draw(graphics, leftPos + TerminalVisualLayout.sidebarX, topPos + TerminalVisualLayout.quantityY, TerminalVisualLayout.quantityWidth, 20)
        }
        // Each slot frame is 18×18, offset by -1, so it rings the 16×16 item area.
        for (slot in menu.slots) {
            NexusPanel.draw(graphics, leftPos + slot.x - 1, topPos + slot.y - 1, 18, 18)
        }
        hardware.highlightInventory(graphics, mouseX, mouseY)
        // Translating to the panel origin lets the dashboard, badge and panels draw in panel-local
        // coordinates; popPose undoes it for later drawing.
        graphics.pose().pushPose()
        graphics.pose().translate(leftPos.toFloat(), topPos.toFloat(), 0f)
        dashboard.draw(graphics, selected, selectedMachine)
        WirelessBadge.draw(graphics, menu.device?.wireless)
        hardware.draw(graphics)
        technology.draw(graphics)
        manufacturingModule.draw(graphics)
        graphics.pose().popPose()
    }

    override fun renderLabels(graphics: GuiGraphics, mouseX: Int, mouseY: Int) {
        val view = menu.view
        // AbstractContainerScreen draws labels already translated to leftPos and topPos, so these
        // coordinates are panel-local.
        graphics.drawString(font, "NEXUS", 8, 8, NexusTheme.Text.accent, false)
        if (quantity.visible) {
            graphics.drawString(
                font,
                text("stock_target"),
                TerminalVisualLayout.sidebarX, TerminalVisualLayout.quantityY - font.lineHeight - 1, NexusTheme.Text.secondary, false,
            )
        }
        // TERMINAL devices head the screen with the current tab's name, defaulting to storage.
        // Other devices use the menu title, cut to 204 pixels.
        val heading = if (menu.device?.role == NodeRole.TERMINAL) {
            text("tab.${view?.mode?.name?.lowercase() ?: "storage"}")
        } else title
        graphics.drawString(
            font, font.plainSubstrByWidth(heading.string, 204),
            104, 8, NexusTheme.Text.primary, false,
        )
        graphics.drawString(
            font, playerInventoryTitle,
            TerminalLayout.inventoryX, 152, NexusTheme.Text.secondary, false,
        )
        val status = text("status.${view?.status?.name?.lowercase() ?: "connecting"}")
        val unavailable = view != null && view.status != StorageStatus.ONLINE
        // Priority is a non-empty error key, then a diagnostic when not online, then indexing,
        // then the summary footer. The colour below follows the same order.
        val state = when {
            !view?.error.isNullOrEmpty() -> text("error.${view.error}")
            unavailable -> text(TerminalAccessPresentation.diagnostic(
                view!!.status,
                menu.device?.server?.status,
            ))
            view?.indexing == true -> text("craft.indexing")
            else -> {
                text(
                    "footer",
                    status,
                    view?.filter?.resourceType?.let { compact(view.used) }
                        ?: text("resource_kinds", view?.used ?: 0L),
                    compact(menu.energy.stored),
                    view?.machines ?: 0,
                    view?.activeJobs ?: 0,
                    view?.problems ?: 0,
                )
            }
        }
        graphics.drawString(
            font,
            font.plainSubstrByWidth(state.string, imageWidth - 16),
            8,
            TerminalVisualLayout.footerY,
            when {
                !view?.error.isNullOrEmpty() -> NexusTheme.Status.error
                unavailable -> NexusTheme.Status.warning
                else -> NexusTheme.Text.secondary
            },
            false,
        )
        // Settings mode marks its options as local to this client.
        if (view?.mode == TerminalMode.SETTINGS) {
            graphics.drawString(font, text("settings.local"), 104, 28, NexusTheme.Text.secondary, false)
        }
    }

    override fun render(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Hovering a slot in STORAGE makes it the selection before widgets draw, which is why
        // updateControls never highlights STORAGE slots.
        if (menu.view?.mode == TerminalMode.STORAGE) {
            slots.indexOfFirst { it.visible && it.isMouseOver(mouseX.toDouble(), mouseY.toDouble()) }
                .takeIf { it >= 0 }
                ?.let { selected = it }
        }
        super.render(graphics, mouseX, mouseY, partialTick)
        renderTooltip(graphics, mouseX, mouseY)
        dashboard.tooltip(graphics, mouseX, mouseY, leftPos, topPos)
        WirelessBadge.tooltip(graphics, font, menu.device?.wireless, leftPos, topPos, mouseX, mouseY)
        hardware.tooltip(graphics, mouseX, mouseY)
        technology.tooltip(graphics, mouseX, mouseY)
        manufacturingModule.tooltip(graphics, mouseX, mouseY)
        // Hovering the footer strip, from footerY to the panel bottom, shows a diagnostic when
        // offline, the energy figures and a storage line chosen by resource type. A null autonomy
        // prints ∞.
        val hintY = topPos + TerminalVisualLayout.footerY
        if (mouseY in hintY until topPos + imageHeight &&
            mouseX in leftPos until leftPos + imageWidth
        ) {
            val energy = menu.energy
            val view = menu.view
            val diagnostic = view?.takeIf { it.status != StorageStatus.ONLINE }
                ?.let {
                    listOf(text(TerminalAccessPresentation.diagnostic(
                        it.status,
                        menu.device?.server?.status,
                    )))
                }
                .orEmpty()
            val storage = when (view?.filter?.resourceType) {
                ResourceTypeId.ITEM -> text("capacity", view?.used ?: 0L, view?.capacity ?: 0L)
                ResourceTypeId.FLUID -> text("fluid_capacity", view?.used ?: 0L, view?.capacity ?: 0L)
                else -> text("resource_kinds", view?.used ?: 0L)
            }
            graphics.renderComponentTooltip(
                font,
                diagnostic + listOf(
                    text("energy_capacity", energy.stored, energy.capacity),
                    text("energy_flow", energy.incoming, energy.consumed, energy.balance),
                    text("energy_autonomy", energy.autonomyTicks?.toString() ?: "∞"),
                    storage,
                ),
                mouseX,
                mouseY,
            )
        }
        // Hover tooltips: a machine slot shows its item, a panel row shows its title and summary.
        machineSlots.firstOrNull { it.visible && it.isHovered && !it.item.isEmpty }
            ?.let { graphics.renderTooltip(font, it.item, mouseX, mouseY) }
        rows.firstOrNull { it.visible && it.isHovered }
            ?.let { graphics.renderComponentTooltip(font, listOf(it.title, it.summary), mouseX, mouseY) }
        // Item rows use the full item tooltip, and other resources use their name. Amounts with a
        // unit print as "amount unit"; recipe and job-state lines are appended when present.
        slots.firstOrNull { it.visible && it.isHovered }?.row?.let { row ->
            val lines = if (row.item.isEmpty) mutableListOf(row.name)
            else getTooltipFromItem(minecraft!!, row.item).toMutableList()
            lines += if (row.unit.isEmpty()) text("stored", row.amount)
            else Component.literal("${row.amount} ${row.unit}")
            if (row.producible) lines += text("recipe_available")
            if (row.jobState.isNotEmpty()) lines += text("job.${row.jobState.lowercase()}")
            graphics.renderComponentTooltip(font, lines, mouseX, mouseY)
        }
    }

    override fun removed() {
        super.removed()
        // Undoes the scale fitted in init once the screen closes.
        NexusScreenScale.restore(minecraft!!)
    }

    override fun keyPressed(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        val field = when {
            search.visible && search.isFocused -> search
            quantity.visible && quantity.isFocused -> quantity
            else -> null
        }
        // A focused visible field takes every key except Escape and Tab, so typing cannot set off
        // container shortcuts.
        if (field != null && keyCode != GLFW.GLFW_KEY_ESCAPE && keyCode != GLFW.GLFW_KEY_TAB) {
            field.keyPressed(keyCode, scanCode, modifiers)
            return true
        }
        // Page Up, Page Down, Home and End go to the scrollbar.
        if (scrollbar.visible && keyCode in setOf(GLFW.GLFW_KEY_PAGE_UP, GLFW.GLFW_KEY_PAGE_DOWN, GLFW.GLFW_KEY_HOME, GLFW.GLFW_KEY_END)) {
            // The scrollbar's own result is returned, so a key it ignores is not passed on to the
            // container.
            return scrollbar.keyPressed(keyCode, scanCode, modifiers)
        }
        return super.keyPressed(keyCode, scanCode, modifiers)
    }

    override fun mouseClicked(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // A shift-left-click on a slot in STORAGE starts the drag gesture and returns true, so the
        // normal shift-click handling does not also run for that click.
        if (button == 0 && hasShiftDown() && menu.view?.mode == TerminalMode.STORAGE) {
            inventorySlot(mouseX, mouseY)?.let { quickDeposit.begin(it); return true }
        }
        return super.mouseClicked(mouseX, mouseY, button)
    }

    override fun mouseDragged(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        // The hardware panel gets first claim on drags, then a scrollbar drag, then the
        // quick-deposit gesture. Releasing shift mid-drag ends the gesture.
        if (hardware.drag(mouseX, mouseY, button, dx, dy)) return true
        if (button == 0 && scrollbar.visible && scrollbar.dragging) {
            return scrollbar.mouseDragged(mouseX, mouseY, button, dx, dy)
        }
        if (quickDeposit.dragging && button == 0) {
            if (hasShiftDown()) inventorySlot(mouseX, mouseY)?.let(quickDeposit::visit)
            else quickDeposit.release()
            return true
        }
        return super.mouseDragged(mouseX, mouseY, button, dx, dy)
    }

    override fun mouseReleased(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Any left release ends the quick-deposit gesture, even when the scrollbar also consumes
        // the release.
        if (hardware.release(mouseX, mouseY, button)) return true
        if (button == 0) quickDeposit.release()
        if (button == 0 && scrollbar.dragging) {
            scrollbar.mouseReleased(mouseX, mouseY, button)
            return true
        }
        return super.mouseReleased(mouseX, mouseY, button)
    }

    /**
     * Hit test over every slot in menu.slots, using the 16×16 item area. It returns the index into
     * menu.slots, which quickDeposit and handleInventoryMouseClick use as the slot id, or null
     * when no slot is under the cursor.
     */
    private fun inventorySlot(mouseX: Double, mouseY: Double): Int? {
        return menu.slots.indexOfFirst { slot ->
            mouseX >= leftPos + slot.x && mouseX < leftPos + slot.x + 16 &&
                mouseY >= topPos + slot.y && mouseY < topPos + slot.y + 16
        }.takeIf { it >= 0 }
    }

    override fun mouseScrolled(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        if (hardware.scroll(mouseX, mouseY, scrollY)) return true
        // The wheel scrolls one row per notch anywhere from the grid's left edge to the panel's
        // right edge within the viewport height; scrolling up lowers the offset.
        if (scrollbar.visible && mouseX >= leftPos + TerminalLayout.gridX && mouseX < leftPos + imageWidth &&
            mouseY >= topPos + TerminalLayout.gridY && mouseY < topPos + TerminalLayout.gridY + TerminalVisualLayout.viewportHeight && scrollY != 0.0
        ) {
            scrollbar.move(scrollbar.offset + if (scrollY > 0) -1 else 1)
            return true
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY)
    }

    internal fun inspect() {
        // MACHINES opens the machine; every other mode asks for details. In JOBS the token is the
        // row's job UUID, and otherwise it is the panel's identity, either of which may be null.
        val payloadAction = if (menu.view?.mode == TerminalMode.MACHINES) {
            TerminalAction.OPEN_MACHINE
        } else TerminalAction.DETAILS
        val token = if (menu.view?.mode == TerminalMode.JOBS) {
            menu.displayedRows[selected]?.job
        } else {
            menu.displayedPanels[selected]?.identity
        }
        send(payloadAction, selected, token = token)
    }

    /**
     * Takes panel-relative coordinates and registers the button at the matching screen position.
     */
    private fun button(
        x: Int,
        y: Int,
        width: Int,
        key: String,
        pressed: () -> Unit,
    ) = addRenderableWidget(NexusButton(leftPos + x, topPos + y, width, text(key), pressed))

    fun send(
        action: TerminalAction,
        row: Int = 0,
        query: String = "",
        quantity: Int = 1,
        token: UUID? = null,
        strategy: ProductionStrategy = ProductionStrategy.BALANCED,
    ) {
        // Nothing is sent before the first view arrives. The payload carries view.revision, so the
        // server gets the revision of the view the player acted on.
        val view = menu.view ?: return
        PacketDistributor.sendToServer(
            TerminalActionPayload(
                menu.containerId, menu.sessionId, view.revision, action, row,
                query, quantity, token, strategy,
            ),
        )
    }

    /**
     * The text is stored first, so the value takes effect even if the field is not built yet: init
     * copies quantityText into the new field.
     */
    fun useQuantity(amount: Int) {
        quantityText = amount.toString()
        if (::quantity.isInitialized) quantity.value = quantityText
    }

    private fun Int?.orZero() = this ?: 0
    private fun compact(amount: Long) = DisplayAmounts.decimal(amount)
    /**
     * All translation keys share the gui.nexus_storage. prefix, and the arguments are passed
     * through to the translated component.
     */
    private fun text(key: String, vararg arguments: Any) =
        Component.translatable("gui.nexus_storage.$key", *arguments)
}

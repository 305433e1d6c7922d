/*
 * Edits an information panel's lines and colour in a draft PanelDocument, previews it live and
 * sends it to the server on save. Each line field's responder writes its text back into the draft,
 * while the hex field and the swatches set the colour. PanelTextLayout both limits what fits on a
 * line and draws the preview beside the form. The menu's status, polled every tick, closes the
 * screen or swaps the hint for a rejection message, and the screen scale fitted in init is
 * restored in removed.
 */
package dev.caltalin.presentation.signage

import dev.caltalin.domain.signage.PanelDocument
import dev.caltalin.infrastructure.signage.InformationPanelMenu
import dev.caltalin.infrastructure.signage.PanelEditPayload
import dev.caltalin.presentation.icon.NexusGlyph
import dev.caltalin.presentation.terminal.NexusScreenScale
import dev.caltalin.presentation.theme.NexusFonts
import dev.caltalin.presentation.theme.NexusTheme
import dev.caltalin.presentation.widget.NexusButton
import dev.caltalin.presentation.widget.NexusCanvas
import dev.caltalin.presentation.widget.NexusPanel
import dev.caltalin.presentation.widget.NexusSearchField
import dev.caltalin.presentation.widget.NexusTypography
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.Tooltip
import net.minecraft.network.chat.Component
import net.minecraft.world.entity.player.Inventory
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen
import net.neoforged.neoforge.network.PacketDistributor
import org.lwjgl.glfw.GLFW

class InformationPanelScreen(menu: InformationPanelMenu, inventory: Inventory, title: Component) : AbstractContainerScreen<InformationPanelMenu>(menu, inventory, title) {
    /**
     * An exhibit in the menu takes precedence, so the draft starts from its layout instead of the
     * menu's initial document.
     */
    private var draft: PanelDocument = if (menu.exhibit.isNotEmpty()) PanelTextLayout.exhibit(menu.exhibit) else menu.initial
    private val fields = mutableListOf<NexusSearchField>()
    private lateinit var hex: NexusSearchField
    private lateinit var save: NexusButton

    init {
        imageWidth = 584
        imageHeight = 364
    }

    override fun init() {
        font = NexusFonts.font
        // Fitting the scale changes the GUI-scaled window size, so width and height are reread
        // before super.init centres leftPos and topPos.
        NexusScreenScale.fit(minecraft!!, imageWidth, imageHeight)
        width = minecraft!!.window.guiScaledWidth
        height = minecraft!!.window.guiScaledHeight
        super.init()
        // init runs again on resize, so the list is emptied to stay in step with the newly added
        // widgets instead of keeping the old ones.
        fields.clear()
        repeat(PanelDocument.LINES) { index ->
            val x = leftPos + 32
            // Rows are 26 apart, so for index 2 the field top sits at topPos + 102.
            val y = topPos + 50 + index * 26
            // Pasted text is spread line by line over this field and the ones below it.
            val field = addRenderableWidget(PanelLineInput(font, x + 8, y, text("line", index + 1)) { pasted ->
                pasted.split('\n').take(fields.size - index).forEachIndexed { offset, value ->
                    fields[index + offset].insertText(value)
                    setFocused(fields[index + offset])
                }
            }.frame(x, y, 264, 24))
            field.setHint(Component.empty())
            field.value = draft.lines[index]
            // A candidate passes if the layout fits it, or if it is shorter than the current text
            // and still a valid line, so deleting works even when the current text already
            // overflows.
            field.setFilter { candidate -> PanelTextLayout.fits(candidate) || (candidate.length < field.value.length && PanelDocument.validLine(candidate)) }
            field.setResponder { value -> draft = draft.copy(lines = draft.lines.toMutableList().also { lines -> lines[index] = value }) }
            fields += field
        }
        hex = addRenderableWidget(NexusSearchField(font, leftPos + 42, topPos + 274, 70, 6, text("hex")).frame(leftPos + 32, topPos + 274, 92, 24))
        // Allows zero to six hex digits, so partial input is kept while typing.
        hex.setFilter { value -> value.length <= 6 && value.all { it.digitToIntOrNull(16) != null } }
        hex.value = "%06X".format(draft.color)
        // The colour changes only once six digits are present, so FF8800 gives 0xFF8800; shorter
        // text leaves the previous colour in the draft.
        hex.setResponder { value -> if (value.length == 6) draft = draft.copy(color = value.toInt(16)) }
        listOf(0xE8ECEE, 0x8BCED1, 0x88B9DB, 0x86D0AA, 0xD9B980, 0xED9D9E, 0xB5A2D6, 0xA2ADB5).forEachIndexed { index, color ->
            addRenderableWidget(object : NexusButton(leftPos + 136 + index * 20, topPos + 276, 18, Component.literal("#%06X".format(color)), null, {
                draft = draft.copy(color = color)
                hex.value = "%06X".format(color)
            }) {
                // The OR with -0x1000000 sets the alpha byte, so the swatch is drawn opaque in its
                // own colour.
                override fun renderLabel(graphics: GuiGraphics) = NexusCanvas.rounded(graphics, x + 4f, y + 4f, 10f, height - 8f, 3f, color or -0x1000000)
            }).apply {
                setHeight(20)
                tooltip = Tooltip.create(Component.literal("#%06X".format(color)))
            }
        }
        addRenderableWidget(NexusButton(leftPos + 16, topPos + 324, 112, text("cancel"), NexusGlyph.CLOSE) { onClose() })
        save = addRenderableWidget(NexusButton(leftPos + imageWidth - 128, topPos + 324, 112, text("save"), NexusGlyph.SAVE) {
            // Sends the menu's container id, session and revision along with the draft;
            // containerTick reacts to menu.status afterwards.
            PacketDistributor.sendToServer(PanelEditPayload(menu.containerId, menu.session, menu.revision, draft))
        })
        save.emphasis = true
        setInitialFocus(fields.first())
    }

    override fun keyPressed(key: Int, scan: Int, modifiers: Int): Boolean {
        val line = fields.indexOfFirst { it.isFocused }
        // Enter and Down move to the next line and Up to the previous one, clamped at the first
        // and last field; other keys, or no focused line, go to the default handling.
        if (line >= 0 && key in intArrayOf(GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER, GLFW.GLFW_KEY_DOWN, GLFW.GLFW_KEY_UP)) {
            val next = (line + if (key == GLFW.GLFW_KEY_UP) -1 else 1).coerceIn(fields.indices)
            setFocused(fields[next])
            fields[next].moveCursorToEnd(false)
            return true
        }
        return super.keyPressed(key, scan, modifiers)
    }

    override fun containerTick() {
        // Status 1 closes the screen; status 2 is shown as the rejected message in renderBg.
        if (menu.status == 1) onClose()
        // Save is enabled only with a full six-digit colour and every draft line valid.
        save.active = hex.value.length == 6 && draft.lines.all(PanelDocument::validLine)
    }

    override fun renderBg(graphics: GuiGraphics, partialTick: Float, mouseX: Int, mouseY: Int) {
        NexusPanel.draw(graphics, leftPos, topPos, imageWidth, imageHeight, NexusTheme.Background.base, NexusTheme.Border.strong)
        NexusTypography.draw(graphics, title, leftPos + 16, topPos + 16, imageWidth - 32, NexusTheme.Text.primary, 1.1f)
        // Row numbers sit 12 below each field top, so they centre on the 24-high fields.
        repeat(PanelDocument.LINES) { index -> NexusTypography.centered(graphics, Component.literal((index + 1).toString()), leftPos + 18f, topPos + 62f + index * 26, 20, NexusTheme.Text.tertiary, 0.75f) }
        graphics.pose().pushPose()
        graphics.pose().translate(leftPos + 312f, topPos + 40f, 0f)
        // The preview is drawn at an offset of (312, 40) from the panel corner, to the right of
        // the 264-wide line fields.
        PanelTextLayout.draw(graphics, draft, true)
        graphics.pose().popPose()
        NexusTypography.draw(graphics, text(if (menu.status == 2) "rejected" else "hint"), leftPos + 16, topPos + 306, imageWidth - 32, if (menu.status == 2) NexusTheme.Status.warning else NexusTheme.Text.secondary)
    }

    /**
     * Left empty so the default title and inventory labels are not drawn over the custom layout.
     */
    override fun renderLabels(graphics: GuiGraphics, mouseX: Int, mouseY: Int) = Unit
    /**
     * Undoes the scale that NexusScreenScale.fit set in init.
     */
    override fun removed() { super.removed(); NexusScreenScale.restore(minecraft!!) }
    private fun text(key: String, vararg args: Any) = Component.translatable("gui.nexus_storage.sign.$key", *args)
}

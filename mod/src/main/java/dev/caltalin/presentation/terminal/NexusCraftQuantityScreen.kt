/*
 * Shows a dialog over the terminal where the player picks an amount and a production strategy for
 * one product, then asks the server for a plan or for the largest amount it can craft. Every
 * change to the input runs update, which enables or disables the controls. Each tick the screen
 * polls the menu for a reply and sends it either back into the amount field (maximum query) or on
 * to the preview screen (plan). While a request is out, the waiting flag locks the controls; it
 * clears itself after 100 ticks. The product's row key is looked up again on each use, by item,
 * fluid and visual key.
 */
package dev.caltalin.presentation.terminal

import dev.caltalin.api.production.ProductionStrategy
import dev.caltalin.infrastructure.menu.TerminalLayout
import dev.caltalin.infrastructure.network.TerminalAction
import dev.caltalin.infrastructure.network.TerminalRow
import dev.caltalin.presentation.theme.NexusFonts
import dev.caltalin.presentation.theme.NexusTheme
import dev.caltalin.presentation.widget.NexusActionIcon
import dev.caltalin.presentation.widget.NexusButton
import dev.caltalin.presentation.widget.NexusIconButton
import dev.caltalin.presentation.widget.NexusPanel
import dev.caltalin.presentation.widget.NexusResourceIcon
import dev.caltalin.presentation.widget.NexusSearchField

import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.Tooltip
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.world.item.ItemStack
import net.neoforged.neoforge.fluids.FluidStack
import org.lwjgl.glfw.GLFW

class NexusCraftQuantityScreen(
  private val parent: NexusTerminalScreen,
  private val product: TerminalRow
) : Screen(Component.translatable("gui.nexus_storage.craft.quantity_title")) {
  /**
   * Products with an empty item stack are capped at 64,000; all others are capped at 4,096.
   */
  private val maximum: Int get() = if (product.item.isEmpty) 64_000 else 4_096
  private lateinit var quantity: NexusSearchField
  private var preview: NexusButton? = null
  private var decrease: NexusButton? = null
  private var increase: NexusButton? = null
  /**
   * Holds the typed text outside the field, so the value is restored when init runs again and
   * builds a new field.
   */
  private var enteredQuantity = "1"
  private var waiting = false
  /**
   * Counts ticks spent waiting, so a reply that never arrives unlocks the screen after 100 ticks.
   */
  private var waited = 0
  /**
   * Tells tick whether the next payload answers the maximum query or a plan request.
   */
  private var askingMaximum = false
  private var maximumNotice: Component? = null
  private var strategy = ProductionStrategy.RESOURCE_SAVING
  private val strategies = ArrayList<NexusButton>()
  private var left = 0
  private var top = 0

  override fun init() {
    font = NexusFonts.font
    // The scale set here is undone in removed; width and height are re-read from the window
    // because fitting changes the scaled size.
    NexusScreenScale.fit(minecraft!!, TerminalLayout.width, TerminalLayout.height)
    width = minecraft!!.window.guiScaledWidth; height = minecraft!!.window.guiScaledHeight
    left = (width - CraftQuantityLayout.width) / 2; top = (height - CraftQuantityLayout.height) / 2
    // Centres the text vertically in the 24-pixel adjustment row.
    quantity = addRenderableWidget(NexusSearchField(font, left + CraftQuantityLayout.inputX, top + CraftQuantityLayout.adjustmentY + (24 - font.lineHeight) / 2, CraftQuantityLayout.inputWidth, 5, title))
    // Digits only, together with the maximum length of 5 passed above, keeps the text parseable as an Int;
    // an empty string is still allowed and reads as no valid amount.
    quantity.setFilter { value -> value.all(Char::isDigit) }
    quantity.value = enteredQuantity
    // Writing to the responder keeps enteredQuantity current and refreshes the enabled states on
    // every keystroke.
    quantity.setResponder { value -> enteredQuantity = value; update() }
    decrease = addRenderableWidget(NexusIconButton(left + CraftQuantityLayout.minusX, top + CraftQuantityLayout.adjustmentY, CraftQuantityLayout.adjustmentWidth, NexusActionIcon.REMOVE, text("quantity_decrease")) { adjust(-1) })
    increase = addRenderableWidget(NexusIconButton(left + CraftQuantityLayout.plusX, top + CraftQuantityLayout.adjustmentY, CraftQuantityLayout.adjustmentWidth, NexusActionIcon.ADD, text("quantity_increase")) { adjust(1) })
    addRenderableWidget(NexusButton(left + CraftQuantityLayout.inset, top + CraftQuantityLayout.height - CraftQuantityLayout.footerInset, CraftQuantityLayout.backWidth, text("back")) { onClose() })
    preview = addRenderableWidget(NexusButton(left + CraftQuantityLayout.width - CraftQuantityLayout.previewWidth - CraftQuantityLayout.inset, top + CraftQuantityLayout.height - CraftQuantityLayout.footerInset, CraftQuantityLayout.previewWidth, text("plan")) {
      // The button is only active for amounts in 1..maximum, so the fallbacks of 1 and 0 are not
      // reached through a click.
      currentRow()?.let { row -> waiting = true; askingMaximum = false; maximumNotice = null; waited = 0; parent.useQuantity(quantity.value.toIntOrNull() ?: 1); parent.send(TerminalAction.PREVIEW, row, quantity = quantity.value.toIntOrNull() ?: 0, strategy = strategy); update() }
    })
    // Ignored while another request is pending; the answer comes back through takePreview in tick.
    addRenderableWidget(NexusButton(left + 252, top + CraftQuantityLayout.adjustmentY + 2, 56, text("craft.maximum_control")) { currentRow()?.let { row -> if (!waiting) { askingMaximum = true; maximumNotice = null; waiting = true; waited = 0; parent.send(TerminalAction.CRAFTABLE, row); update() } } })
    strategies.clear()
    // Adds one button per strategy in enum order, with x offset by index; update marks the
    // selected one by comparing the index with the strategy's ordinal.
    ProductionStrategy.entries.forEachIndexed { index, option ->
      val key = option.name.lowercase()
      strategies.add(addRenderableWidget(NexusButton(left + CraftQuantityLayout.inset + index * (CraftQuantityLayout.strategyWidth + CraftQuantityLayout.strategyGap), top + CraftQuantityLayout.strategyY, CraftQuantityLayout.strategyWidth, text("craft.strategy.$key")) {
        strategy = option
        update()
      }.apply { tooltip = Tooltip.create(text("craft.strategy.$key.description")) }))
    }
    setInitialFocus(quantity)
    update()
  }

  /**
   * Returns the key of the first displayed row that matches the product, or null once the product
   * is no longer listed. Null disables plan and shows the changed-product notice.
   */
  private fun currentRow(): Int? = parent.menu.displayedRows.entries.firstOrNull { entry -> val row = entry.value; ItemStack.isSameItemSameComponents(row.item, product.item) && FluidStack.isSameFluidSameComponents(row.fluid, product.fluid) && row.visual?.key == product.visual?.key }?.key

  /**
   * Blank text counts as 1, so minus on an empty field gives 1 and plus gives 2. At the cap, 4096
   * + 1 is clamped back to 4096.
   */
  private fun adjust(delta: Int) { if (!waiting) quantity.value = ((quantity.value.toIntOrNull() ?: 1) + delta).coerceIn(1, maximum).toString() }

  private fun update() {
    // An empty field reads as 1 here, which disables decrease, but reads as 0 for preview, which
    // disables plan.
    decrease?.active = !waiting && (quantity.value.toIntOrNull() ?: 1) > 1
    increase?.active = !waiting && (quantity.value.toIntOrNull() ?: 1) < maximum
    quantity.setEditable(!waiting)
    preview?.active = !waiting && currentRow() != null && (quantity.value.toIntOrNull() ?: 0) in 1..maximum
    strategies.forEachIndexed { index, button -> button.active = !waiting; button.isSelected = index == strategy.ordinal }
  }

  override fun renderBackground(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
    renderTransparentBackground(graphics); NexusPanel.draw(graphics, left, top, CraftQuantityLayout.width, CraftQuantityLayout.height, NexusTheme.Background.base, NexusTheme.Border.accent)
    NexusResourceIcon.draw(graphics, product.item, product.fluid, left + CraftQuantityLayout.inset, top + CraftQuantityLayout.inset, "", product.visual)
    // Appends the unit in parentheses when there is one and cuts the text to 268 pixels.
    graphics.drawString(font, font.plainSubstrByWidth((product.name.copy().append(if (product.unit.isEmpty()) "" else " (${product.unit})")).string, 268), left + CraftQuantityLayout.productTextX, top + CraftQuantityLayout.inset, NexusTheme.Text.accent, false)
    graphics.drawString(font, title, left + CraftQuantityLayout.inset, top + CraftQuantityLayout.titleY, NexusTheme.Text.secondary, false); graphics.drawString(font, text("craft.strategy_label"), left + CraftQuantityLayout.inset, top + CraftQuantityLayout.strategyTitleY, NexusTheme.Text.secondary, false)
    NexusPanel.draw(graphics, left + CraftQuantityLayout.inputX - 6, top + CraftQuantityLayout.adjustmentY, 100, 24, NexusTheme.Background.void, if (quantity.isFocused) NexusTheme.Border.accent else NexusTheme.Border.subtle)
    // The notice shows maximumNotice first, then the calculating message, then the changed-product
    // message, then the allowed range.
    graphics.drawWordWrap(font, maximumNotice ?: when { waiting -> text("craft.calculating"); currentRow() == null -> text("craft.product_changed"); else -> text("craft.quantity_range", maximum) }, left + CraftQuantityLayout.inset, top + CraftQuantityLayout.noticeY, 296, NexusTheme.Text.secondary)
  }

  override fun tick() {
    // Closes everything once the player's open container is no longer this terminal's menu.
    if (minecraft!!.player?.containerMenu != parent.menu) { minecraft!!.setScreen(null); return }
    // takePreview hands out each payload once. A suggested amount is clamped to 0..maximum, so a
    // suggestion of 0 leaves plan disabled.
    parent.menu.takePreview()?.let { payload ->
      if (askingMaximum) { askingMaximum = false; waiting = false; payload.suggestedQuantity?.let { suggested -> quantity.value = suggested.coerceIn(0, maximum).toString() }; maximumNotice = payload.lines.firstOrNull() }
      else minecraft!!.setScreen(NexusCraftPreviewScreen(parent, payload))
    }
    // At 20 ticks per second, 100 ticks unlock the screen after about five seconds without a
    // reply.
    if (waiting) { waited++; if (waited >= 100) waiting = false }
    update()
  }

  override fun keyPressed(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
    // While the field has focus, every key except Escape and Tab goes to the field, so key
    // bindings cannot act through it. Enter starts the plan when that button is active.
    if (quantity.isFocused && keyCode != GLFW.GLFW_KEY_ESCAPE && keyCode != GLFW.GLFW_KEY_TAB) { if (keyCode == GLFW.GLFW_KEY_ENTER && preview!!.active) { preview!!.onPress(); return true }; quantity.keyPressed(keyCode, scanCode, modifiers); return true }
    return super.keyPressed(keyCode, scanCode, modifiers)
  }

  override fun removed() { super.removed(); NexusScreenScale.restore(minecraft!!) }

  /**
   * Returns to the terminal only if its menu is still open; otherwise no screen is shown.
   */
  override fun onClose() { minecraft!!.setScreen(if (minecraft!!.player?.containerMenu == parent.menu) parent else null) }

  override fun isPauseScreen(): Boolean = false

  private fun text(key: String, vararg arguments: Any): MutableComponent = Component.translatable("gui.nexus_storage.$key", *arguments)
}

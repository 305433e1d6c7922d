/*
 * Lets a player rename a network controller. A text field is prefilled with the menu's current
 * name, a rename button sends the text to the server, and a line shows the menu's last naming
 * result. Everything is laid out in a fixed 320 by 180 image. The button's enabled state follows
 * the field through a responder, and keyPressed routes typing to the field while it has focus.
 */
package dev.caltalin.presentation.terminal

import com.mojang.blaze3d.platform.InputConstants
import dev.caltalin.domain.network.NetworkIdentityBook
import dev.caltalin.domain.network.NetworkNameResult
import dev.caltalin.infrastructure.menu.NetworkControllerMenu
import dev.caltalin.infrastructure.network.ControllerNamePayload
import dev.caltalin.infrastructure.registry.NexusItems
import dev.caltalin.presentation.theme.NexusFonts
import dev.caltalin.presentation.theme.NexusTheme
import dev.caltalin.presentation.widget.NexusButton
import dev.caltalin.presentation.widget.NexusPanel
import dev.caltalin.presentation.widget.NexusSearchField

import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.item.ItemStack
import net.neoforged.neoforge.network.PacketDistributor

class NetworkControllerScreen(
    menu: NetworkControllerMenu,
    inventory: Inventory,
    title: Component,
) : AbstractContainerScreen<NetworkControllerMenu>(menu, inventory, title) {
    private lateinit var name: NexusSearchField
    private lateinit var save: NexusButton

    init {
        imageWidth = 320
        imageHeight = 180
    }

    override fun init() {
        // Set before the widgets below are built, since they receive font.
        font = NexusFonts.font
        super.init()
        // The field spans x 20 to 300 (320 - 40 wide) and is given NetworkIdentityBook.MAX_NAME.
        name = addRenderableWidget(
            NexusSearchField(
                font,
                leftPos + 20,
                topPos + 57,
                imageWidth - 40,
                NetworkIdentityBook.MAX_NAME,
                text("name"),
            ),
        )
        name.value = menu.displayName().string
        // At x 216 with width 84 the button ends at 300, lining up with the field's right edge.
        save = addRenderableWidget(
            NexusButton(
                leftPos + imageWidth - 104,
                topPos + imageHeight - 32,
                84,
                text("rename"),
            ) {
                // The payload carries the container id and the menu session together with the raw
                // field text; nothing is trimmed here.
                PacketDistributor.sendToServer(
                    ControllerNamePayload(
                        menu.containerId,
                        menu.session,
                        name.value,
                    ),
                )
            },
        )
        // Attached after the initial value is set, so a blank or whitespace-only name disables
        // save only once the player edits the field.
        name.setResponder { save.active = !it.isBlank() }
    }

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
        NexusPanel.draw(
            graphics,
            leftPos,
            topPos,
            imageWidth,
            imageHeight,
            NexusTheme.Background.base,
            NexusTheme.Border.strong,
        )
        graphics.renderItem(
            ItemStack(NexusItems.controller.get()),
            leftPos + 16,
            topPos + 15,
        )
        graphics.drawString(
            font,
            title,
            leftPos + 40,
            topPos + 19,
            NexusTheme.Text.primary,
            false,
        )
        // The backdrop sits 4 px left of and 6 px above the name field it frames.
        NexusPanel.draw(
            graphics,
            leftPos + 16,
            topPos + 51,
            imageWidth - 32,
            30,
            NexusTheme.Background.void,
            NexusTheme.Border.accent,
        )
        // Wrapped to the inner width, 320 - 32 = 288.
        graphics.drawWordWrap(
            font,
            text("ports"),
            leftPos + 16,
            topPos + 96,
            imageWidth - 32,
            NexusTheme.Text.secondary,
        )
        val result = menu.status
        if (result != null) {
            // The key follows the enum name, so RENAMED reads result.renamed; every result other
            // than RENAMED is drawn in the error colour.
            graphics.drawString(
                font,
                text("result.${result.name.lowercase()}"),
                leftPos + 16,
                topPos + 130,
                if (result == NetworkNameResult.RENAMED) {
                    NexusTheme.Status.success
                } else {
                    NexusTheme.Status.error
                },
                false,
            )
        }
    }

    override fun keyPressed(
        key: Int,
        scan: Int,
        modifiers: Int,
    ): Boolean {
        // While typing, keys go to the name field instead of closing the screen via inventory binds
        if (name.isFocused &&
            key !in intArrayOf(InputConstants.KEY_ESCAPE, InputConstants.KEY_TAB)
        ) {
            // Escape and Tab never reach here, so the screen can still close and focus can move.
            // Return submits only while save is active; otherwise it goes to the field.
            if (key == InputConstants.KEY_RETURN && save.active) {
                save.onPress()
                return true
            }
            name.keyPressed(key, scan, modifiers)
            // Returns true even if the field ignored the key, so no other binding sees it.
            return true
        }
        return super.keyPressed(key, scan, modifiers)
    }

    private fun text(
        key: String,
    ): MutableComponent = Component.translatable("gui.nexus_storage.controller.$key")
}

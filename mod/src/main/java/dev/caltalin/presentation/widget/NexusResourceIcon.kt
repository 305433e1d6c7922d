/*
 * Draws a 16×16 resource icon and overlays the quantity text at its bottom-right corner, shrunk to
 * fit. The icon is taken from the readout's sprite if there is one, otherwise from the item,
 * otherwise from the fluid's still texture.
 */
package dev.caltalin.presentation.widget

import dev.caltalin.infrastructure.network.ResourceVisualReadout
import dev.caltalin.presentation.theme.NexusFonts
import dev.caltalin.presentation.theme.NexusTheme
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite
import net.minecraft.world.inventory.InventoryMenu
import net.minecraft.world.item.ItemStack
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions
import net.neoforged.neoforge.fluids.FluidStack

/** Draws the real resource drawable, the only supplementary text being the quantity. */
object NexusResourceIcon {
    fun draw(graphics: GuiGraphics, item: ItemStack, fluid: FluidStack, x: Int, y: Int, amount: String, visual: ResourceVisualReadout? = null) {
        val client = Minecraft.getInstance()
        if (visual != null) {
            val sprite = client.getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(visual.sprite)
            val color = visual.color
            // Colour is packed ARGB, so 0xFF3366CC gives red 0.2, green 0.4, blue 0.8 and alpha 1.
            graphics.blit(
                x, y, 0, 16, 16, sprite,
                (color shr 16 and 0xff) / 255f,
                (color shr 8 and 0xff) / 255f,
                (color and 0xff) / 255f,
                (color ushr 24) / 255f,
            )
        } else if (fluid.isEmpty) {
            graphics.renderItem(item, x, y)
            // An empty string takes the place of the stack count, so the only number shown is the
            // amount label drawn below.
            graphics.renderItemDecorations(NexusFonts.font, item, x, y, "")
        } else {
            val extensions = IClientFluidTypeExtensions.of(fluid.fluid)
            val sprite = client.getTextureAtlas(InventoryMenu.BLOCK_ATLAS)
                .apply(extensions.getStillTexture(fluid) ?: MissingTextureAtlasSprite.getLocation())
            val color = extensions.getTintColor(fluid)
            graphics.blit(x, y, 0, 16, 16, sprite, (color shr 16 and 0xff) / 255f, (color shr 8 and 0xff) / 255f, (color and 0xff) / 255f, (color ushr 24) / 255f)
        }

        val width = NexusFonts.font.width(amount)
        // Only wide labels are shrunk: a 24-pixel amount scales by 16/24 ≈ 0.67, and an empty one
        // divides by 1 rather than 0.
        val scale = minOf(1f, 16f / maxOf(1, width))
        graphics.pose().pushPose()
        // The origin moves to the icon's bottom-right corner at z 200, so the text draws over the
        // item.
        graphics.pose().translate((x + 16).toFloat(), (y + 16).toFloat(), 200f)
        graphics.pose().scale(scale, scale, 1f)
        graphics.drawString(NexusFonts.font, amount, -width, -NexusFonts.font.lineHeight, NexusTheme.Text.primary, true)
        graphics.pose().popPose()
    }
}

/*
 * Holds one displayed terminal row, which may show an item, a fluid or a custom visual, along with
 * its amount and craft-job progress fields.
 */
package dev.caltalin.infrastructure.network

import java.util.UUID
import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack
import net.neoforged.neoforge.fluids.FluidStack

public data class TerminalRow(
    val index: Int,
    val item: ItemStack,
    val amount: Long,
    val producible: Boolean = false,
    val jobState: String = "",
    val job: UUID? = null,
    val fluid: FluidStack = FluidStack.EMPTY,
    val completed: Int = 0,
    val total: Int = 0,
    val visual: ResourceVisualReadout? = null,
) {
    /**
     * A row counts as empty only when it has no item, no fluid and no visual.
     */
    public val empty: Boolean get() = item.isEmpty && fluid.isEmpty && visual == null
    /**
     * The visual's name wins. Otherwise the item's name is used, falling back to the fluid's name
     * when the item is empty.
     */
    public val name: Component get() = visual?.name ?: if (item.isEmpty) fluid.hoverName else item.hoverName
    /**
     * The unit comes from the visual if present, otherwise mB for a fluid and an empty string for
     * anything else.
     */
    public val unit: String get() = visual?.unit ?: if (fluid.isEmpty) "" else "mB"
}

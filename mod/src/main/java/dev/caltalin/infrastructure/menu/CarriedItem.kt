package dev.caltalin.infrastructure.menu

import net.minecraft.world.item.ItemStack

/** The stack a player carries on the cursor of an open menu. */
interface CarriedItem {
    /**
     * The current cursor stack, which may be empty.
     */
    fun read(): ItemStack

    /**
     * Replaces the cursor stack with stack.
     */
    fun write(stack: ItemStack)
}

/** What moving resources in or out of a held container left: the container as it is now, an error key or "", and the amount moved. */
data class ContainerTransferResult(val container: ItemStack, val error: String = "", val amount: Long = 0)

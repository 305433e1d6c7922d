package dev.caltalin.api.platform

import net.minecraft.world.item.ItemStack

/** An upgrade or equipment slot of a machine: the item it takes, how many are installed, and how many fit. */
data class NexusMachineEquipment(val item: ItemStack, val installed: Int, val limit: Int)

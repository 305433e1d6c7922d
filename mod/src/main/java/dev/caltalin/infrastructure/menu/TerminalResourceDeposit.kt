/*
 * Exposes TerminalResourceTransfer.deposit as a Function2 by delegating to the bound method
 * reference, so every call forwards to that transfer.
 */
package dev.caltalin.infrastructure.menu

import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.application.storage.PreparedStorageTransfer
import net.minecraft.world.item.ItemStack

private class TerminalResourceDeposit(
    transfer: TerminalResourceTransfer,
) : Function2<ItemStack, ((ResourceStack) -> PreparedStorageTransfer), ContainerTransferResult> by transfer::deposit

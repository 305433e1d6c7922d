/*
 * Moves machine items between a player and a host's installed-machine record. insert checks the
 * stack and the host, installs one unit under a fresh UUID, and shrinks the stack by one. It does
 * this directly when no player is given, or through PlayerBoundaryParticipant.transfer with the
 * player's carried item as the tracked value. interactEmpty reports the installed count. For a
 * sneaking server player with an empty main hand, it instead takes out the final installed entry
 * and places its item in that hand.
 */
package dev.caltalin.infrastructure.machine

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.infrastructure.block.CapabilityStorageBlockEntity
import dev.caltalin.infrastructure.block.IndustrialMachineBlock
import dev.caltalin.infrastructure.block.MachineOwner
import dev.caltalin.infrastructure.extension.NexusExtensions
import dev.caltalin.infrastructure.persistence.InstalledMachine
import dev.caltalin.infrastructure.transfer.PlayerBoundaryParticipant

import java.util.UUID

import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.BlockItem
import net.minecraft.world.item.ItemStack

object MachineInstallation {
    fun insert(host: MachineOwner, stack: ItemStack, player: ServerPlayer? = null): Boolean {
        if (stack.isEmpty || !host.installedMachinesMutable) return false

        // Items that place an IndustrialMachineBlock are refused, so a host never takes a machine
        // block as an installed machine.
        if ((stack.item as? BlockItem)?.block is IndustrialMachineBlock) return false

        val record = host.machineRecord() ?: return false
        val level = host.machineLevel!!
        val codec = ItemResourceCodec(level.registryAccess())
        val key = codec.key(stack)
        // The instance id is made before validation because the registry lookup needs it together
        // with the key.
        val instance = UUID.randomUUID()
        // A host holds at most 9 installed machines.
        if (!codec.transferable(key) || NexusExtensions.registry.machine(instance, key) == null ||
            record.machines().size >= 9
        ) return false

        // check throws if install rejects the entry, and only after a successful install is one
        // item removed from the stack.
        fun mutate(): Boolean {
            check(record.install(InstalledMachine(instance, key)))
            stack.shrink(1)
            return true
        }

        return if (player == null) mutate() else PlayerBoundaryParticipant.transfer(player, { player.containerMenu.carried }, ::mutate)
    }

    fun interactEmpty(host: CapabilityStorageBlockEntity, player: Player) {
        val record = host.record()
        if (record == null) {
            player.displayClientMessage(Component.translatable("gui.nexus_storage.status.unavailable"), true)
            return
        }
        val machines = record.machines()
        if (player is ServerPlayer && player.isShiftKeyDown && player.mainHandItem.isEmpty && machines.isNotEmpty()) {
            // The final entry of machines() is the one taken out.
            val machine = machines.last()
            // The item is rebuilt from the stored key before the transfer, so it is still
            // available after the entry is removed inside the lambda.
            val stack = ItemResourceCodec(player.registryAccess()).stack(machine.item)
            PlayerBoundaryParticipant.transfer(
                player,
                { player.containerMenu.carried },
                {
                    check(record.remove(machine.id) != null)
                    player.setItemInHand(InteractionHand.MAIN_HAND, stack)
                },
            )
        } else {
            player.displayClientMessage(Component.translatable("gui.nexus_storage.machines_installed", machines.size), true)
        }
    }
}

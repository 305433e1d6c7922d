/*
 * Reads and changes an industrial machine's module slot for a terminal. readout packs a copy of
 * the module, the stack for the machine's module id, whether an operation exists and the machine
 * record's id. handle tests the operation first, then installs from or removes onto the carried
 * stack, each change inside PlayerBoundaryParticipant.transfer.
 */
package dev.caltalin.infrastructure.machine

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.infrastructure.block.IndustrialMachineBlockEntity
import dev.caltalin.infrastructure.menu.CarriedItem
import dev.caltalin.infrastructure.network.ManufacturingModuleReadout
import dev.caltalin.infrastructure.network.TerminalAction
import dev.caltalin.infrastructure.transfer.PlayerBoundaryParticipant
import java.util.UUID
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.item.ItemStack

/**
 * An industrial machine's module slot as a terminal shows and changes it: the module goes in from
 * the cursor and comes out onto an empty one, never while the machine has an operation.
 */
object ManufacturingModuleSession {
    fun readout(machine: IndustrialMachineBlockEntity, codec: ItemResourceCodec): ManufacturingModuleReadout? =
        ManufacturingModuleReadout(machine.module.copy(), codec.stack(ResourceKey(ResourceTypeId.ITEM, machine.moduleId)), machine.operation() != null, machine.machineRecord().id)

    /** "" when done, else the error key. */
    fun handle(machine: IndustrialMachineBlockEntity, player: ServerPlayer, carried: CarriedItem, action: TerminalAction, target: UUID?): String {
        // Checked before the action, so a removal is refused as module_busy while an operation
        // exists, even one that would fail as module_changed.
        if (machine.operation() != null) return "module_busy"
        val stack = carried.read()
        return when (action) {
            TerminalAction.INSTALL_MODULE -> {
                if (!machine.module.isEmpty || !machine.takes(stack)) return "module_rejected"
                PlayerBoundaryParticipant.transfer(player, carried::read) {
                    machine.module = stack.copyWithCount(1)
                    // Only one item goes into the slot; a cursor of 3 modules keeps 2, and a
                    // single module leaves a stack of count 0.
                    carried.write(stack.copyWithCount(stack.count - 1))
                }
                ""
            }
            TerminalAction.REMOVE_MODULE -> {
                // target must equal the machine record's id, so a request against another machine
                // record is refused.
                if (machine.module.isEmpty || target != machine.machineRecord().id) return "module_changed"
                // The whole module stack is written to the cursor, so the cursor must be empty.
                if (!stack.isEmpty) return "cursor_full"
                PlayerBoundaryParticipant.transfer(player, carried::read) {
                    carried.write(machine.module)
                    machine.module = ItemStack.EMPTY
                }
                ""
            }
            else -> "invalid_device"
        }
    }
}

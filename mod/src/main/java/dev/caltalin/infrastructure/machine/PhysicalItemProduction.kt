/*
 * Moves a crafting operation through a physical machine block, one step per advance call, and
 * reports the resulting job state. A first call with no ticket places the recipe input into the
 * machine and records a ticket. Later calls track the machine's progress. Once only output
 * remains, they collect it, or they pull the input back out when the operation is cancelling. Each
 * item movement reserves the matching change in the connected inventory, claims that tick's
 * physical transfer budget, and then moves the items and commits inside a world boundary, so both
 * sides change together.
 */
package dev.caltalin.infrastructure.machine

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.application.crafting.ExternalOperation
import dev.caltalin.application.crafting.ExternalProduction
import dev.caltalin.application.storage.ConnectedProductionInventory
import dev.caltalin.application.transfer.BoundaryParticipant
import dev.caltalin.domain.job.JobState
import dev.caltalin.domain.resource.TransformResult
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.transfer.BlockBoundaryParticipant
import dev.caltalin.infrastructure.transfer.WorldBoundaryService
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.item.ItemStack
import java.util.UUID

/**
 * participant builds the boundary participant for a machine's block; the default prepares one from
 * the machine's level and entity. find resolves the machine UUID stored on an operation.
 */
internal class PhysicalItemProduction(
    private val level: ServerLevel,
    private val inventory: ConnectedProductionInventory,
    private val participant: (NativePhysicalMachine) -> BoundaryParticipant = {
        BlockBoundaryParticipant.prepare(it.level, it.entity)
    },
    private val find: (UUID) -> NativePhysicalMachine?
) : ExternalProduction {

    // Machine state is read fresh each call: an empty input with an output means the work is done,
    // and a held input means it is still in progress.
    override fun advance(operation: ExternalOperation): JobState {
        val machine = find(operation.machine)?.forLane(operation.lane)
            ?: return JobState.WAITING_MACHINE
        if (!machine.accessible()) return JobState.WAITING_MACHINE
        // Clears last call's problem first, so any reason recorded below belongs to this call.
        operation.problem(null)
        machine.port.configurationProblem()?.let {
            operation.problem(it)
            return JobState.WAITING_MACHINE
        }
        if (operation.ticket == null) return start(machine, operation)
        if (!machine.matches(operation)) return problem(operation, "Physical machine ticket does not match this operation")
        val input = machine.port.input()
        val output = machine.port.output()
        // Input and output are never both occupied during an owned operation, so this combination
        // means something outside the operation touched the slots.
        if (!input.isEmpty && !output.isEmpty) return problem(operation, "Physical machine input/output changed outside its active operation")
        if (input.isEmpty && !output.isEmpty) return collect(machine, operation, output)
        // Both slots empty also lands here, because the input is gone and no output exists to
        // collect.
        if (input.isEmpty || operation.recipe.inputs != mapOf(codec.key(input) to input.count.toLong())) {
            return problem(operation, "Physical machine no longer holds the expected input or output")
        }
        // Cancellation is only honoured while the input is still held; an operation whose output
        // has already appeared is collected instead.
        if (operation.cancelling) return returnInput(machine, operation, input)
        val status = machine.port.status()
        operation.progress(status.ticks)
        if (!status.canProcess) {
            operation.problem(status.waitingReason)
            return JobState.WAITING_RESOURCE
        }
        return JobState.RUNNING
    }

    private fun start(machine: NativePhysicalMachine, operation: ExternalOperation): JobState {
        // Nothing has been dispatched without a ticket, so a cancelling operation can report
        // CANCELLING without moving any items.
        if (operation.cancelling) return JobState.CANCELLING
        if (machine.hasOperation() || !machine.port.input().isEmpty || !machine.port.output().isEmpty) {
            return JobState.WAITING_MACHINE
        }
        if (!machine.canExecute(operation.recipe)) {
            return problem(operation, "Physical machine recipe changed or cannot be selected by this machine")
        }
        val status = machine.port.status()
        if (!status.canProcess) {
            operation.problem(status.waitingReason)
            return JobState.WAITING_RESOURCE
        }
        // single() requires exactly one input type; recipe inputs {key: 3} become one stack of 3,
        // and a recipe with two inputs throws here.
        val source = operation.recipe.inputs.entries.single()
        val input = codec.stack(source.key, source.value.toInt())
        // The call with true runs before anything is reserved, using a copy so the stack inserted
        // later is not the one passed here.
        if (!machine.port.insertInput(input.copy(), true).isEmpty) return JobState.WAITING_MACHINE
        // Checks the budget, then reserves inventory, then claims the budget. A full reservation
        // is therefore never left claimed while the transfer is refused.
        if (!boundaries.physicalTransferAvailable()) return waitingForTransfer(operation)
        val prepared = inventory.prepareTransfer(operation.job, operation.recipe.inputs, emptyMap())
        if (prepared.result != TransformResult.COMMITTED) return prepared.result.waitingState()
        if (!boundaries.claimPhysicalTransfer()) return waitingForTransfer(operation)
        boundaries.execute(participant(machine)) {
            if (!machine.port.insertInput(input, false).isEmpty)
                error("Machine rejected prepared input")
            prepared.commit()
            val ticket = UUID.randomUUID()
            machine.claim(operation, ticket)
            operation.dispatched(ticket)
        }
        return JobState.RUNNING
    }

    private fun collect(machine: NativePhysicalMachine, operation: ExternalOperation, actual: ItemStack): JobState {
        // The output must match the recipe exactly, for example outputs {key: 2} against a stack
        // of 2; a stack of 3 leaves the items in the machine and asks for recovery.
        if (operation.recipe.outputs != mapOf(codec.key(actual) to actual.count.toLong()))
            return problem(operation, "Physical machine produced an unexpected output; resources remain in the machine")
        if (!boundaries.physicalTransferAvailable()) return waitingForTransfer(operation)
        val prepared = inventory.prepareTransfer(operation.job, emptyMap(), operation.recipe.outputs)
        if (prepared.result != TransformResult.COMMITTED) return prepared.result.waitingState()
        if (!boundaries.claimPhysicalTransfer()) return waitingForTransfer(operation)
        boundaries.execute(participant(machine)) {
            val extracted = machine.port.extractOutput(actual.count, false)
            if (!ItemStack.matches(extracted, actual)) error("Physical output changed during collection")
            prepared.commit()
            machine.release(operation)
            operation.completed()
        }
        return JobState.COMPLETED
    }

    private fun returnInput(machine: NativePhysicalMachine, operation: ExternalOperation, actual: ItemStack): JobState {
        if (!boundaries.physicalTransferAvailable()) return waitingForTransfer(operation)
        // Puts the recipe inputs back into the inventory as if they were outputs, and consumes
        // nothing.
        val prepared = inventory.prepareTransfer(operation.job, emptyMap(), operation.recipe.inputs)
        if (prepared.result != TransformResult.COMMITTED) return prepared.result.waitingState()
        if (!boundaries.claimPhysicalTransfer()) return waitingForTransfer(operation)
        boundaries.execute(participant(machine)) {
            val extracted = machine.port.extractInput(actual.count, false)
            if (!ItemStack.matches(extracted, actual)) error("Physical input changed during cancellation")
            machine.entity.setChanged()
            prepared.commit()
            machine.release(operation)
            operation.returned()
        }
        // Stays CANCELLING after the return, so the caller settles the end of the cancellation.
        return JobState.CANCELLING
    }

    private val codec = ItemResourceCodec(level.registryAccess())
    // Read from the overworld's attachment on every access, whatever level this machine is in.
    private val boundaries: WorldBoundaryService
        get() = level.server.overworld().getData(NexusAttachments.boundaries)

    private fun problem(operation: ExternalOperation, message: String): JobState {
        operation.problem(message)
        return JobState.RECOVERY_REQUIRED
    }
    private fun waitingForTransfer(operation: ExternalOperation): JobState {
        operation.problem("Physical transfer budget exhausted for this tick")
        return JobState.WAITING_MACHINE
    }

    // Only called after a result other than COMMITTED, so that branch fails loudly.
    private fun TransformResult.waitingState(): JobState = when (this) {
        TransformResult.WAITING_TRANSFER -> JobState.WAITING_TRANSFER
        TransformResult.WAITING_RESOURCE -> JobState.WAITING_RESOURCE
        TransformResult.WAITING_OUTPUT_SPACE -> JobState.WAITING_OUTPUT_SPACE
        TransformResult.COMMITTED -> error("Committed transfer is not waiting")
    }
}

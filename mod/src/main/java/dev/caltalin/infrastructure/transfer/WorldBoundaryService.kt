package dev.caltalin.infrastructure.transfer

import dev.caltalin.application.transfer.BoundaryParticipant
import dev.caltalin.infrastructure.persistence.CoreStorageData
import java.util.UUID
import net.minecraft.server.MinecraftServer

/**
 * Makes transfers across the network's boundary durable on both sides. After the transfer runs,
 * its receipt is marked and flushed on the participant, then recorded for the participant's owner
 * in the network's saved data, which is written at once. After a crash, a participant whose receipt
 * the saved data does not hold knows that the network never kept the transfer.
 */
class WorldBoundaryService(private val server: MinecraftServer) {
    private var budgetTick = -1
    private var physicalTransfers = 0

    /** Whether a transfer with a machine in the world may still run this tick: at most PHYSICAL_TRANSFERS a tick, as each writes its chunk. */
    fun physicalTransferAvailable(): Boolean {
        // The count resets on the first check in each new server tick.
        if (budgetTick != server.tickCount) {
            budgetTick = server.tickCount
            physicalTransfers = 0
        }
        return physicalTransfers < PHYSICAL_TRANSFERS
    }

    /** Takes one physical transfer of this tick's budget; false when none is left. */
    fun claimPhysicalTransfer(): Boolean = physicalTransferAvailable().also { if (it) physicalTransfers++ }

    fun <T> execute(participant: BoundaryParticipant, action: () -> T): T {
        // The action runs first. If it throws, nothing is marked, flushed or recorded.
        val result = action()
        val receipt = UUID.randomUUID()
        participant.mark(receipt)
        // The participant is flushed before the network records the receipt. A crash in between
        // leaves a receipt the saved data lacks, which means not kept.
        participant.flush()
        val data = CoreStorageData.get(server)
        data.receipts[participant.owner] = receipt
        data.setDirty()
        // Writes the saved data now rather than at the next save.
        server.overworld().dataStorage.save()
        return result
    }

    /** Nothing waits for the server's start: each transfer is durable when execute returns, and players' transfers are recovered as they log in. */
    fun finishStartup() {}

    private companion object {
        const val PHYSICAL_TRANSFERS = 16
    }
}

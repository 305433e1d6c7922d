/*
 * Exposes an energy owner's record as a NeoForge energy storage and registers it for three block
 * entity types. Receive and extract cap each request at the configured transfer rate and delegate
 * to the record's energy store. On a real, nonzero transfer they stamp the record with the level's
 * game time before booking the amount. Every query reads the record fresh, so an owner without one
 * reports zero and refuses transfers.
 */
package dev.caltalin.infrastructure.energy

import dev.caltalin.infrastructure.block.EnergyOwner
import dev.caltalin.infrastructure.block.NetworkControllerBlockEntity
import dev.caltalin.infrastructure.config.NexusServerConfig
import dev.caltalin.infrastructure.registry.NexusBlockEntities
import net.neoforged.neoforge.capabilities.Capabilities
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent
import net.neoforged.neoforge.energy.IEnergyStorage

/**
 * The Forge Energy facade over an [EnergyOwner]'s energy record. Each transfer
 * is capped at the configured transfer rate, and an owner without a record
 * accepts and yields nothing.
 */
class EnergyCapability(
    private val core: EnergyOwner,
) : IEnergyStorage {
    override fun receiveEnergy(
        toReceive: Int,
        simulate: Boolean,
    ): Int {
        // Zero or negative requests return 0 without looking up the record.
        if (toReceive<= 0) return 0
        val record = core.energyRecord() ?: return 0
        val rate = NexusServerConfig.energyTransfer.get().toInt()
        // With a rate of 1000 and a request of 5000, only 1000 is offered to the store.
        val transfer = minOf(toReceive, rate)
        val received = record.energy.receive(transfer, simulate)
        if (!simulate && received >0) {
            // Non-simulated transfers need the owner to be in a level, since the !! throws
            // otherwise; the tick is set before the amount is booked.
            record.atTick(core.resourceLevel!!.gameTime)
            record.received(received)
        }
        return received.toInt()
    }

    override fun extractEnergy(
        toExtract: Int,
        simulate: Boolean,
    ): Int {
        if (toExtract <= 0) return 0
        val record = core.energyRecord() ?: return 0
        val rate = NexusServerConfig.energyTransfer.get().toInt()
        val transfer = minOf(toExtract, rate)
        val extracted = record.energy.extract(transfer, simulate)
        // A simulated extraction leaves the record unchanged and only reports what would be taken.
        if (!simulate && extracted >0) {
            record.atTick(core.resourceLevel!!.gameTime)
            record.consumed(extracted)
        }
        return extracted.toInt()
    }

    // The ledger is sized in longs; the reported figures are clamped to Int.
    override fun getEnergyStored(): Int {
        val stored = core.energyRecord()?.energy?.stored ?: 0L
        // A stored value of 3,000,000,000 is reported as 2,147,483,647.
        return minOf(stored, Int.MAX_VALUE.toLong()).toInt()
    }

    override fun getMaxEnergyStored(): Int {
        val capacity = core.energyRecord()?.energy?.capacity ?: 0L
        return minOf(capacity, Int.MAX_VALUE.toLong()).toInt()
    }

    /**
     * True whenever a record exists, even if it is full or empty.
     */
    override fun canExtract() = core.energyRecord() != null

    override fun canReceive() = core.energyRecord() != null

    companion object {
        fun register(event: RegisterCapabilitiesEvent) {
            // The energy core returns the same capability for every face.
            event.registerBlockEntity(
                Capabilities.EnergyStorage.BLOCK,
                NexusBlockEntities.energyCore.get(),
            ) { be, _ -> be.capability }
            // Among nodes only the network controller exposes energy, per face.
            event.registerBlockEntity(
                Capabilities.EnergyStorage.BLOCK,
                NexusBlockEntities.node.get(),
            ) { be, face -> (be as? NetworkControllerBlockEntity)?.capability(face) }
            // The creative source, like the core, ignores the face.
            event.registerBlockEntity(
                Capabilities.EnergyStorage.BLOCK,
                NexusBlockEntities.creativeEnergySource.get(),
            ) { be, _ -> be.capability }
        }
    }
}

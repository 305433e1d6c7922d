/*
 * Declares the mod's block entity types on one deferred register and keeps a holder for each. No
 * type is built until register(bus) has joined the register to the mod event bus and the block
 * entity type registry event fires. Each builder lambda then resolves NexusBlocks holders with
 * get(), so those blocks must already be registered. The block registry fires earlier, which
 * provides that. Each type lists the blocks it may sit on.
 */
package dev.caltalin.infrastructure.registry

import dev.caltalin.infrastructure.block.CapabilityStorageBlockEntity
import dev.caltalin.infrastructure.block.CreativeEnergySourceBlockEntity
import dev.caltalin.infrastructure.block.EnergyCoreBlockEntity
import dev.caltalin.infrastructure.block.EnergyInletBlockEntity
import dev.caltalin.infrastructure.block.IndustrialMachineBlockEntity
import dev.caltalin.infrastructure.block.MonitorPanelBlockEntity
import dev.caltalin.infrastructure.block.MonitoringBlockEntity
import dev.caltalin.infrastructure.block.NexusNodeBlock
import dev.caltalin.infrastructure.block.NexusNodeBlockEntity
import dev.caltalin.infrastructure.block.ServerBlockEntity
import dev.caltalin.infrastructure.block.StorageCoreBlockEntity
import dev.caltalin.infrastructure.block.TransferPortBlockEntity
import dev.caltalin.infrastructure.signage.InformationPanelBlockEntity
import dev.caltalin.infrastructure.solar.SolarPanelBlockEntity
import net.minecraft.core.registries.Registries
import net.minecraft.world.level.block.entity.BlockEntityType
import net.neoforged.bus.api.IEventBus
import net.neoforged.neoforge.registries.DeferredRegister

/**
 * The mod's block entity types. Plain nodes (cables, terminals, controllers, interfaces and
 * structure parts) share the node type, whose entity is the one their block makes; an industrial
 * machine's root cell has its own type.
 */
object NexusBlockEntities {
    /**
     * The types register under the same "nexus_storage" namespace as the blocks; a type's id is
     * this namespace plus its name below.
     */
    private val types = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "nexus_storage")

    /**
     * The factory does not build the entity itself. It casts the state's block to NexusNodeBlock,
     * asks it for its entity, and casts that to NexusNodeBlockEntity. Every block listed here must
     * therefore be a NexusNodeBlock whose newBlockEntity returns one, or the casts throw. The
     * server block and every industrial block are listed here as well as in the server and
     * industrial types below.
     */
    val node = types.register("node") { ->
        BlockEntityType.Builder.of(
            { position, state -> (state.block as NexusNodeBlock).newBlockEntity(position, state) as NexusNodeBlockEntity },
            NexusBlocks.controller.get(), NexusBlocks.cable.get(), NexusBlocks.terminal.get(), NexusBlocks.server.get(),
            NexusBlocks.externalInterface.get(), *NexusBlocks.industrial.values.map { it.get() }.toTypedArray(),
        ).build(null)
    }
    /**
     * Internal, like storageCore below: visible only inside this module, unlike the other types.
     */
    internal val server = types.register("server") { -> BlockEntityType.Builder.of(::ServerBlockEntity, NexusBlocks.server.get()).build(null) }
    internal val storageCore = types.register("storage_core") { -> BlockEntityType.Builder.of(::StorageCoreBlockEntity, NexusBlocks.storageCore.get()).build(null) }
    val energyCore = types.register("energy_core") { -> BlockEntityType.Builder.of(::EnergyCoreBlockEntity, NexusBlocks.energyCore.get()).build(null) }
    val energyInlet = types.register("energy_inlet") { -> BlockEntityType.Builder.of(::EnergyInletBlockEntity, NexusBlocks.energyInlet.get()).build(null) }
    val capabilityStorage = types.register("capability_storage") { -> BlockEntityType.Builder.of(::CapabilityStorageBlockEntity, NexusBlocks.capabilityStorage.get()).build(null) }
    /**
     * One type for every industrial machine block, spread from the values of
     * NexusBlocks.industrial, so a new NexusIndustry machine is covered here without a new entry.
     */
    val industrial = types.register("industrial_machine") { ->
        BlockEntityType.Builder.of(::IndustrialMachineBlockEntity, *NexusBlocks.industrial.values.map { it.get() }.toTypedArray()).build(null)
    }
    val informationPanel = types.register("information_panel") { -> BlockEntityType.Builder.of(::InformationPanelBlockEntity, NexusBlocks.informationPanel.get()).build(null) }
    val monitorPanel = types.register("monitor_panel") { -> BlockEntityType.Builder.of(::MonitorPanelBlockEntity, NexusBlocks.monitorPanel.get()).build(null) }
    val monitoring = types.register("monitoring_screen") { -> BlockEntityType.Builder.of(::MonitoringBlockEntity, NexusBlocks.monitoring.get()).build(null) }
    /**
     * Likewise one shared type for the port blocks of all TransferPortKind entries.
     */
    val transferPort = types.register("transfer_port") { ->
        BlockEntityType.Builder.of(::TransferPortBlockEntity, *NexusBlocks.transferPorts.values.map { it.get() }.toTypedArray()).build(null)
    }
    val creativeEnergySource = types.register("creative_energy_source") { -> BlockEntityType.Builder.of(::CreativeEnergySourceBlockEntity, NexusBlocks.creativeEnergySource.get()).build(null) }
    val solarPanel = types.register("solar_panel") { -> BlockEntityType.Builder.of(::SolarPanelBlockEntity, NexusBlocks.solarPanel.get()).build(null) }

    /**
     * Must be called once with the mod event bus before the registry events, or none of these
     * holders resolves.
     */
    fun register(bus: IEventBus) = types.register(bus)
}

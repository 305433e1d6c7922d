/*
 * Serves as the mod's entry point: the loader builds this class once and hands it the mod event
 * bus and mod container. Its constructor wires everything else: registry holders receive the mod
 * bus, setup-phase handlers for network payloads and capabilities join the mod bus, and runtime
 * handlers join the global game bus. Those runtime handlers cover world startup, commands, ticks,
 * structure load and unload, server start and stop, recipe reloads, player login, and block
 * protection. The constructor then registers the server config and reads the extension registry so
 * it exists before any event fires.
 */
package dev.caltalin.infrastructure.neoforge

import dev.caltalin.infrastructure.block.CapabilityStorageBlock
import dev.caltalin.infrastructure.block.LoadedStructures
import dev.caltalin.infrastructure.command.CoreRecoveryCommands
import dev.caltalin.infrastructure.command.EnergyRecoveryCommands
import dev.caltalin.infrastructure.command.ProductionRecoveryCommands
import dev.caltalin.infrastructure.command.ServerRecoveryCommands
import dev.caltalin.infrastructure.config.NexusServerConfig
import dev.caltalin.infrastructure.crafting.WorldProductionRuntime
import dev.caltalin.infrastructure.crafting.WorldRecipeCatalog
import dev.caltalin.infrastructure.energy.EnergyCapability
import dev.caltalin.infrastructure.extension.NexusExtensions
import dev.caltalin.infrastructure.extension.NexusServerAccess
import dev.caltalin.infrastructure.fluid.StorageFluidCapability
import dev.caltalin.infrastructure.machine.ProductionBlockProtection
import dev.caltalin.infrastructure.network.NexusPayloadHandlers
import dev.caltalin.infrastructure.persistence.WorldRegistryAudit
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.registry.NexusBlockEntities
import dev.caltalin.infrastructure.registry.NexusBlocks
import dev.caltalin.infrastructure.registry.NexusCreativeTabs
import dev.caltalin.infrastructure.registry.NexusItems
import dev.caltalin.infrastructure.registry.NexusMenus
import dev.caltalin.infrastructure.registry.NexusRecipes
import dev.caltalin.infrastructure.solar.SolarExposureService
import dev.caltalin.infrastructure.solar.SolarStructures
import dev.caltalin.infrastructure.transfer.PlayerTransferRecovery
import dev.caltalin.infrastructure.transferport.WorldTransferPorts

import net.neoforged.bus.api.IEventBus
import net.neoforged.fml.ModContainer
import net.neoforged.fml.common.Mod
import net.neoforged.fml.config.ModConfig
import net.neoforged.neoforge.common.NeoForge

/**
 * The annotation argument must be a compile-time constant, which is why ID is declared const in
 * the companion object.
 */
@Mod(CaltaLinMod.ID)
class CaltaLinMod(modBus: IEventBus, container: ModContainer) {
    /**
     * All wiring happens in this block, which runs exactly once, when the loader constructs the
     * mod.
     */
    init {
        // Each registry holder receives the mod bus, so its entries are created later when the bus
        // fires registry events rather than here.
        NexusBlocks.register(modBus)
        NexusItems.register(modBus)
        NexusRecipes.register(modBus)
        NexusBlockEntities.register(modBus)
        NexusAttachments.register(modBus)
        NexusMenus.register(modBus)
        // With a method reference, addListener infers the event type from the handler's parameter;
        // the mod bus carries setup-phase events such as payload and capability registration.
        modBus.addListener(NexusPayloadHandlers::register)
        modBus.addListener(EnergyCapability::register)
        modBus.addListener(StorageFluidCapability::register)
        NexusCreativeTabs.register(modBus)
        // The game bus carries runtime events, so these handlers only take effect once a server or
        // world is running.
        NeoForge.EVENT_BUS.addListener(WorldRegistryAudit::starting)
        NeoForge.EVENT_BUS.addListener(CoreRecoveryCommands::register)
        NeoForge.EVENT_BUS.addListener(ProductionRecoveryCommands::register)
        NeoForge.EVENT_BUS.addListener(EnergyRecoveryCommands::register)
        NeoForge.EVENT_BUS.addListener(ServerRecoveryCommands::register)
        NeoForge.EVENT_BUS.addListener(WorldProductionRuntime::tick)
        NeoForge.EVENT_BUS.addListener(WorldTransferPorts::tick)
        NeoForge.EVENT_BUS.addListener(SolarExposureService::tick)
        NeoForge.EVENT_BUS.addListener(SolarStructures::tick)
        // Loaded and unloaded are subscribed as a pair so structure tracking follows chunks in
        // both directions.
        NeoForge.EVENT_BUS.addListener(SolarStructures::loaded)
        NeoForge.EVENT_BUS.addListener(SolarStructures::unloaded)
        // Started and stopped are likewise paired, bracketing the lifetime of each server.
        NeoForge.EVENT_BUS.addListener(NexusServerAccess::started)
        NeoForge.EVENT_BUS.addListener(NexusServerAccess::stopped)
        NeoForge.EVENT_BUS.addListener(WorldRecipeCatalog::reload)
        NeoForge.EVENT_BUS.addListener(PlayerTransferRecovery::loggedIn)
        NeoForge.EVENT_BUS.addListener(ProductionBlockProtection::breaking)
        NeoForge.EVENT_BUS.addListener(ProductionBlockProtection::interacting)
        NeoForge.EVENT_BUS.addListener(ProductionBlockProtection::exploding)
        NeoForge.EVENT_BUS.addListener(CapabilityStorageBlock::sneakInstall)
        NeoForge.EVENT_BUS.addListener(LoadedStructures::loaded)
        NeoForge.EVENT_BUS.addListener(LoadedStructures::tick)
        // A SERVER config is loaded per world when the server starts, so its values cannot be read
        // during construction.
        container.registerConfig(ModConfig.Type.SERVER, NexusServerConfig.spec)
        // Initialises the extension registry eagerly.
        NexusExtensions.registry
    }

    companion object {
        const val ID = "nexus_storage"
    }
}

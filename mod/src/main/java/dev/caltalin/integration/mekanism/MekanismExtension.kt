/*
 * Plugs Mekanism into the Nexus extension API in two passes. registerPlatform installs the
 * physical item machine, fluid tank and chemical tank adapters. register adds the chemical
 * resource type, every production capability id from the two companion maps, the machine adapter
 * and the recipe source. One MekanismRecipeSource instance is shared by all lifecycle hooks: it is
 * bound to the running server in serverStarted, closed in serverStopped, and reloaded by a
 * datapack sync listener added at construction. The companion maps key Mekanism item ids to
 * capability ids, and MekanismMachineAdapter reads them.
 */
package dev.caltalin.integration.mekanism

import dev.caltalin.api.NexusExtension
import dev.caltalin.api.NexusMachineAdapter
import dev.caltalin.api.NexusNetworkQueries
import dev.caltalin.api.NexusRecipeSource
import dev.caltalin.api.NexusRegistrar
import dev.caltalin.api.NexusResourceType
import dev.caltalin.api.platform.NexusFluidStorageAdapter
import dev.caltalin.api.platform.NexusPhysicalItemMachineAdapter
import dev.caltalin.api.platform.NexusPlatformExtension
import dev.caltalin.api.platform.NexusPlatformRegistrar
import dev.caltalin.api.platform.NexusResourceContainerAdapter
import dev.caltalin.api.platform.NexusResourceStorageAdapter
import dev.caltalin.api.production.ProductionCapabilityId
import net.neoforged.neoforge.common.NeoForge
import net.neoforged.neoforge.event.OnDatapackSyncEvent
import net.neoforged.neoforge.server.ServerLifecycleHooks

class MekanismExtension : NexusExtension, NexusPlatformExtension {
    override fun registerPlatform(registrar: NexusPlatformRegistrar) {
        registrar.physicalItemMachineAdapter(
            "nexus_storage:mekanism_items",
            MekanismPhysicalMachine
        )
        registrar.physicalItemMachineAdapter(
            "nexus_storage:mekanism_factories",
            MekanismPhysicalFactory
        )
        registrar.fluidStorageAdapter("nexus_storage:mekanism_tank", MekanismFluidStorageAdapter())
        registrar.resourceStorageAdapter(
            "nexus_storage:mekanism_chemical_tank",
            MekanismChemicalStorageAdapter()
        )
        // Reuses the chemical tank id under the container registration, so the same id names both
        // a storage adapter and a container adapter.
        registrar.resourceContainerAdapter(
            "nexus_storage:mekanism_chemical_tank",
            MekanismChemicalContainerAdapter
        )
    }

    override fun register(registrar: NexusRegistrar) {
        registrar.resourceType(MekanismChemicalResource)
        (MACHINES.values + PHYSICAL_MACHINES.values).forEach(registrar::capability)
        registrar.machineAdapter("nexus_storage:mekanism", MekanismMachineAdapter())
        registrar.recipeSource("nexus_storage:mekanism", source)
    }

    override fun serverStarted(queries: NexusNetworkQueries) {
        // checkNotNull throws IllegalStateException if no server is running when this hook fires.
        source.bind(checkNotNull(ServerLifecycleHooks.getCurrentServer()))
    }

    override fun serverStopped() {
        source.close()
    }

    /**
     * Declared above the init block so it is already set when the listener is added, since Kotlin
     * runs property initializers and init blocks in source order.
     */
    private val source = MekanismRecipeSource()

    init {
        // Reload recipes whenever datapacks are synced
        // Without this listener, recipes changed by a datapack reload would stay stale until the
        // next server start.
        NeoForge.EVENT_BUS.addListener { event: OnDatapackSyncEvent -> source.reload(event) }
    }

    companion object {
        val CRUSHING = ProductionCapabilityId("nexus_storage:mekanism_crushing")
        val ENRICHING = ProductionCapabilityId("nexus_storage:mekanism_enriching")
        val SMELTING = ProductionCapabilityId("nexus_storage:mekanism_smelting")
        val OXIDIZING = ProductionCapabilityId("nexus_storage:mekanism_oxidizing")
        val CHEMICAL_INFUSING = ProductionCapabilityId("nexus_storage:mekanism_chemical_infusing")
        val ROTARY = ProductionCapabilityId("nexus_storage:mekanism_rotary")
        val PHYSICAL_MACHINES = mapOf(
            "mekanism:crusher" to ProductionCapabilityId("nexus_storage:mekanism_physical_crushing"),
            "mekanism:enrichment_chamber" to ProductionCapabilityId("nexus_storage:mekanism_physical_enriching"),
            "mekanism:energized_smelter" to ProductionCapabilityId("nexus_storage:mekanism_physical_smelting")
        )
        /**
         * Keys are item registry ids; MekanismMachineAdapter gives each of these machines a single
         * lane.
         */
        val MACHINES = mapOf(
            "mekanism:crusher" to CRUSHING,
            "mekanism:enrichment_chamber" to ENRICHING,
            "mekanism:energized_smelter" to SMELTING,
            "mekanism:chemical_oxidizer" to OXIDIZING,
            "mekanism:chemical_infuser" to CHEMICAL_INFUSING,
            "mekanism:rotary_condensentrator" to ROTARY
        )
    }
}

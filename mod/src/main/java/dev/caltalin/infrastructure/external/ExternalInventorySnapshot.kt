package dev.caltalin.infrastructure.external

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.infrastructure.machine.NativePhysicalMachine

/** A problem met while reading what an interface reaches: where, why and the detail. */
data class ExternalIssue(val address: String, val reason: String, val detail: String)

/**
 * What a network's external interfaces reach, as last read: the summed contents and capacities
 * by type, the stores and machines, and the issues (the first 128, with their full count). The
 * revision changes whenever anything but the references does.
 */
data class ExternalInventorySnapshot(
    val revision: Long = 0,
    val contents: Map<ResourceKey, Long> = emptyMap(),
    val storages: List<NativeExternalInventory> = emptyList(),
    val machines: List<NativePhysicalMachine> = emptyList(),
    val issues: List<ExternalIssue> = emptyList(),
    val issueCount: Int = 0,
    val fluids: List<ExternalFluidStorage> = emptyList(),
    val capacities: Map<ResourceTypeId, Long> = emptyMap(),
    val capabilities: List<ExternalCapabilityStorage> = emptyList(),
)

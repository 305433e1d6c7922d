/*
 * Builds the list of guide scenes, each pairing a prefixed id, a category, the item ids it covers
 * and a function that plays it on a GuideScene. The list is built once, on first access, in the
 * order written. Several item lists are read from the hardware, machine, module and wireless-range
 * registries, so adding to them adds items or whole guides. The scene bodies live in the other
 * guide objects.
 */
package dev.caltalin.presentation.integration.ponder

import dev.caltalin.api.hardware.HardwareKind
import dev.caltalin.domain.network.WirelessRange
import dev.caltalin.integration.nexus.NexusHardware
import dev.caltalin.integration.nexus.NexusIndustry
import dev.caltalin.integration.nexus.NexusManufacturingModules

internal object NexusGuides {
    /**
     * Because of lazy, the registries are read on first access only; later changes to them are not
     * seen.
     */
    val entries: List<NexusGuide> by lazy {
        buildList {
            guide("minimum", "basics", listOf("controller", "server", "terminal", "cable"), InfrastructureGuides::minimum)
            guide("power", "basics", listOf("controller", "power_supply", "creative_energy_source", "energy_inlet"), InfrastructureGuides::power)
            guide("identity", "basics", listOf("controller", "cable"), InfrastructureGuides::identity)
            guide("connections", "basics", listOf("cable", "terminal", "external_interface"), InfrastructureGuides::connections)
            // Gives one guide per kind except EXPANSION, named from the lowercased kind, so DRIVE
            // yields id "guide_hardware_drive". Each lists "server" first, then that kind's
            // definition keys.
            HardwareKind.entries.filter { it != HardwareKind.EXPANSION }.forEach { kind ->
                val items = NexusHardware.definitions.filterValues { it.kind == kind }.keys.toList()
                guide("hardware_${kind.name.lowercase()}", "hardware", listOf("server") + items) {
                    ServerGuides.hardware(it, kind, items)
                }
            }
            // Expansion hardware is picked by its "link_" id prefix rather than by kind.
            val expansionItems = NexusHardware.definitions.keys.filter { it.startsWith("link_") }
            guide("hardware_expansion", "hardware", listOf("server") + expansionItems) {
                ServerGuides.hardware(it, HardwareKind.EXPANSION, expansionItems)
            }
            // Unlike the per-kind guides, this list has only drive ids and no "server" in front.
            guide("drive_transport", "hardware", NexusHardware.definitions.filterValues { it.kind == HardwareKind.DRIVE }.keys.toList(), ServerGuides::driveTransport)
            guide("storage", "basics", listOf("terminal", "portable_terminal"), TerminalGuides::storage)
            guide("crafting", "basics", listOf("terminal", "server", "minecraft:crafting_table"), TerminalGuides::crafting)
            guide("jobs", "advanced", listOf("terminal", "monitor_panel"), TerminalGuides::jobs)
            guide("external_storage", "basics", listOf("external_interface", "minecraft:chest"), InfrastructureGuides::externalStorage)
            guide("external_furnace", "industry", listOf("external_interface", "minecraft:furnace"), InfrastructureGuides::furnace)
            guide("installed_furnace", "industry", listOf("external_interface", "minecraft:furnace", "server", "terminal"), InfrastructureGuides::installedFurnace)
            // Gives one guide per machine, named by the machine id itself. It lists the machine
            // followed by the ids of modules whose machine field matches it, and adds nothing for
            // unmatched modules.
            NexusIndustry.machines.forEach { machine ->
                val modules = NexusManufacturingModules.definitions.filter { it.machine == machine.id }.map { it.id }
                guide(machine.id, "industry", listOf(machine.id) + modules) { IndustryGuides.machine(it, machine.id) }
            }
            // Lists every module id first, then every machine id.
            guide("modules", "industry", NexusManufacturingModules.definitions.map { it.id } + NexusIndustry.machines.map { it.id }, IndustryGuides::modules)
            guide("industry_chain", "industry", NexusIndustry.components + NexusIndustry.machines.map { it.id }, IndustryGuides::chain)
            guide("cluster", "advanced", listOf("server", "controller"), NetworkGuides::cluster)
            // Gives one item per WirelessRange entry, as "wireless_" plus the lowercased name,
            // then "server".
            guide("wireless", "advanced", WirelessRange.entries.map { "wireless_${it.name.lowercase()}" } + listOf("server"), NetworkGuides::wireless)
            guide("portable", "advanced", listOf("portable_terminal"), NetworkGuides::portable)
            guide("monitor", "advanced", listOf("monitor_panel", "monitoring_screen"), NetworkGuides::monitor)
            guide("monitor_edit", "advanced", listOf("monitor_panel"), NetworkGuides::monitorEdit)
            guide("recovery", "advanced", listOf("controller", "server", "external_interface"), NetworkGuides::recovery)
        }
    }

    /**
     * Adds the "guide_" prefix to every id. As an extension on MutableList, it can only be called
     * on the list being built above.
     */
    private fun MutableList<NexusGuide>.guide(name: String, category: String, items: List<String>, play: (GuideScene) -> Unit) {
        add(NexusGuide("guide_$name", category, items, play))
    }
}

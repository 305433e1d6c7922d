/*
 * Registers the mod's items on one deferred register, so NexusBlocks must declare its holders
 * before this object is used. Most are block items whose ids copy their block's path. Node blocks
 * go through node(), which wraps them in NetworkBlockItem. Per-range, per-component, per-module
 * and per-hardware items are generated from their definitions with the same register. No id may
 * repeat across all of them.
 */
package dev.caltalin.infrastructure.registry

import dev.caltalin.domain.network.WirelessRange
import dev.caltalin.infrastructure.block.NetworkBlockItem
import dev.caltalin.infrastructure.block.NexusNodeBlock
import dev.caltalin.infrastructure.wireless.PortableTerminalItem
import dev.caltalin.infrastructure.wireless.WirelessCardItem
import dev.caltalin.integration.nexus.NexusHardware
import dev.caltalin.integration.nexus.NexusIndustry
import dev.caltalin.integration.nexus.NexusManufacturingModules
import java.util.Locale
import net.minecraft.world.item.BlockItem
import net.minecraft.world.item.Item
import net.neoforged.bus.api.IEventBus
import net.neoforged.neoforge.registries.DeferredBlock
import net.neoforged.neoforge.registries.DeferredItem
import net.neoforged.neoforge.registries.DeferredRegister

/** The mod's items: one per node block (placed through NetworkAdmission), the creative energy source and solar panel, the portable terminal, a wireless card per range, the industry's components and modules, and the debug stick. */
object NexusItems {
    private val items = DeferredRegister.createItems("nexus_storage")

    val controller = node(NexusBlocks.controller)
    val cable = node(NexusBlocks.cable)
    val terminal = node(NexusBlocks.terminal)
    val server = node(NexusBlocks.server)
    val storageCore = node(NexusBlocks.storageCore)
    val energyCore = node(NexusBlocks.energyCore)
    val energyInlet = node(NexusBlocks.energyInlet)
    val externalInterface = node(NexusBlocks.externalInterface)
    val monitorPanel = node(NexusBlocks.monitorPanel)
    val informationPanel = node(NexusBlocks.informationPanel)
    val monitoring = node(NexusBlocks.monitoring)
    /**
     * Keeps the TransferPortKind keys of NexusBlocks.transferPorts, giving each port kind its own
     * item.
     */
    val transferPorts = NexusBlocks.transferPorts.mapValues { (_, block) -> node(block) }
    /**
     * node() takes only NexusNodeBlock holders, so this block and the solar panel below get a
     * plain BlockItem instead.
     */
    val creativeEnergySource = items.register("creative_energy_source") { -> BlockItem(NexusBlocks.creativeEnergySource.get(), Item.Properties()) }
    val solarPanel = items.register("solar_panel") { -> BlockItem(NexusBlocks.solarPanel.get(), Item.Properties()) }
    /**
     * Stacks to one, like the wireless cards; each stack holds its own link, read by
     * WirelessCardItem.link.
     */
    val portableTerminal = items.registerItem("portable_terminal", ::PortableTerminalItem, Item.Properties().stacksTo(1))
    /**
     * Ids are "wireless_" plus the range's lowercased name, taken with Locale.ROOT.
     */
    val wirelessCards: Map<WirelessRange, DeferredItem<WirelessCardItem>> = WirelessRange.entries.associateWith { range ->
        items.registerItem("wireless_${range.name.lowercase(Locale.ROOT)}", { WirelessCardItem(range, it) }, Item.Properties().stacksTo(1))
    }

    val capabilityStorage = node(NexusBlocks.capabilityStorage)
    val industrial = NexusBlocks.industrial.mapValues { (_, block) -> node(block) }
    /**
     * A component's id is used as the item name as it stands, with no prefix.
     */
    val components: Map<String, DeferredItem<Item>> = NexusIndustry.components.associateWith { id -> items.registerItem(id, ::Item) }
    /**
     * Keyed by each module definition's id, which is also its item name.
     */
    val modules: Map<String, DeferredItem<Item>> = NexusManufacturingModules.definitions.associate { it.id to items.registerItem(it.id, ::Item) }
    val debugStick = items.registerItem("debug_stick", ::Item)

    /** One item per server hardware definition, under the definition's id. */
    val hardware: Map<String, DeferredItem<Item>> = NexusHardware.definitions.keys.associateWith { id -> items.registerItem(id, ::Item) }

    /**
     * The item takes its block's path as its id, so a node block and its item share an id.
     * block.get() is only called when the item is built, after the blocks are registered.
     */
    private fun node(block: DeferredBlock<out NexusNodeBlock>): DeferredItem<NetworkBlockItem> =
        items.register(block.id.path) { -> NetworkBlockItem(block.get(), Item.Properties()) }

    fun register(bus: IEventBus) = items.register(bus)
}

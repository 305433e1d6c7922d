/*
 * Registers every block of the mod on one deferred register, each from a lambda run when the block
 * registry event fires. It keeps the holders that NexusBlockEntities and NexusItems resolve. Fixed
 * blocks have one entry each. Transfer ports and industrial machines are generated, one per
 * TransferPortKind entry and one per NexusIndustry machine. register(bus) must join the register
 * to the mod event bus before those events.
 */
package dev.caltalin.infrastructure.registry

import dev.caltalin.domain.network.NodeRole
import dev.caltalin.domain.resource.TransferPortKind
import dev.caltalin.infrastructure.block.CapabilityStorageBlock
import dev.caltalin.infrastructure.block.CreativeEnergySourceBlock
import dev.caltalin.infrastructure.block.EnergyCoreBlock
import dev.caltalin.infrastructure.block.EnergyInletBlock
import dev.caltalin.infrastructure.block.ExternalInterfaceBlock
import dev.caltalin.infrastructure.block.IndustrialMachineBlock
import dev.caltalin.infrastructure.block.MonitorPanelBlock
import dev.caltalin.infrastructure.block.MonitoringBlock
import dev.caltalin.infrastructure.block.NetworkControllerBlock
import dev.caltalin.infrastructure.block.NexusNodeBlock
import dev.caltalin.infrastructure.block.ServerBlock
import dev.caltalin.infrastructure.block.StorageCoreBlock
import dev.caltalin.infrastructure.block.TerminalBlock
import dev.caltalin.infrastructure.block.TransferPortBlock
import dev.caltalin.infrastructure.signage.InformationPanelBlock
import dev.caltalin.infrastructure.solar.SolarPanelBlock
import dev.caltalin.integration.nexus.NexusIndustry
import java.util.Locale
import net.minecraft.world.level.block.state.BlockBehaviour
import net.neoforged.bus.api.IEventBus
import net.neoforged.neoforge.registries.DeferredRegister

/** The mod's blocks, under the "nexus_storage" namespace. */
object NexusBlocks {
    private val blocks = DeferredRegister.createBlocks("nexus_storage")

    val controller = blocks.register("controller") { -> NetworkControllerBlock(properties()) }
    /**
     * The cable has no block class of its own: it is a plain NexusNodeBlock with the CABLE role.
     */
    val cable = blocks.register("cable") { -> NexusNodeBlock(NodeRole.CABLE, properties()) }
    val terminal = blocks.register("terminal") { -> TerminalBlock(properties()) }
    val server = blocks.register("server") { -> ServerBlock(properties()) }
    internal val storageCore = blocks.register("storage_core") { -> StorageCoreBlock(properties()) }
    val energyCore = blocks.register("energy_core") { -> EnergyCoreBlock(properties()) }
    val energyInlet = blocks.register("energy_inlet") { -> EnergyInletBlock(properties()) }
    val externalInterface = blocks.register("external_interface") { -> ExternalInterfaceBlock(properties()) }
    val monitorPanel = blocks.register("monitor_panel") { -> MonitorPanelBlock(properties()) }
    val informationPanel = blocks.register("information_panel") { -> InformationPanelBlock(properties()) }
    val monitoring = blocks.register("monitoring_screen") { -> MonitoringBlock(properties()) }
    /**
     * A port's id is its kind's lowercased name plus "_port", e.g. a kind named ALPHA would give
     * "alpha_port". Locale.ROOT keeps the id from varying with the system locale.
     */
    val transferPorts = TransferPortKind.entries.associateWith { kind ->
        blocks.register("${kind.name.lowercase(Locale.ROOT)}_port") { -> TransferPortBlock(kind, properties()) }
    }
    val creativeEnergySource = blocks.register("creative_energy_source") { -> CreativeEnergySourceBlock(properties()) }
    val solarPanel = blocks.register("solar_panel") { -> SolarPanelBlock(properties()) }
    val capabilityStorage = blocks.register("capability_storage") { -> CapabilityStorageBlock(properties()) }
    /**
     * Keyed by machine id, which is also the block id, so ids must be unique across machines and
     * the other blocks, since the register rejects a repeated name.
     */
    val industrial = NexusIndustry.machines.associate { machine -> machine.id to blocks.register(machine.id) { -> IndustrialMachineBlock(machine, properties()) } }

    /**
     * Built anew for each block. Strength 2.0 sets both hardness and blast resistance, and
     * noOcclusion keeps the block from hiding its neighbours' faces.
     */
    private fun properties() = BlockBehaviour.Properties.of().strength(2.0f).noOcclusion()

    fun register(bus: IEventBus) = blocks.register(bus)
}

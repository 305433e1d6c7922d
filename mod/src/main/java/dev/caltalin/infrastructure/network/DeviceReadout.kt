package dev.caltalin.infrastructure.network

import dev.caltalin.domain.network.NodeRole
import net.minecraft.network.chat.Component

/**
 * Read-only projection of the linked device behind a relay, as pushed down by
 * the server. Each field is either always present or absent; the HUD draws
 * exactly the rows this carries.
 */
data class DeviceReadout(
    val role: NodeRole,
    /** False ⇒ the linked device is currently unreachable (shown as a state). */
    val available: Boolean,
    val stored: Long = 0,
    val capacity: Long = 0,
    val energy: Long = 0,
    val energyCapacity: Long = 0,
    val machines: List<DeviceMachine> = emptyList(),
    val interfaceMode: String = "",
    val nodes: Int = 0,
    val server: ServerReadout? = null,
    /** Whether any machine is currently producing. */
    val productionActive: Boolean = false,
    /** The controller's dispatch diagnostic (blocked / merge-refused) — a state, not an error toast. */
    val operation: DeviceOperation? = null,
    /** Relay-side cluster topology. Null ⇒ not relay-role. */
    val cluster: ClusterReadout? = null,
    /** The one selectable manufacturing module's machines (detail view; null outside it). */
    val module: ManufacturingModuleReadout? = null,
    /** Live flow + anchor classification for the Energy-input module (null outside it). */
    val energyInput: EnergyInputReadout? = null,
    /** Wireless-Link topology. Null ⇒ not a link. */
    val wireless: WirelessReadout? = null,
    /** The network's name; empty when not known. */
    val networkName: Component = Component.empty(),
)

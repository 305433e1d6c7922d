/*
 * Runs one open terminal menu on the server. It reads the device at a block position, or, for a
 * global session, a chosen server on the node's network. It turns that device into a DeviceReadout
 * and publishes it only when it differs from the last one. refresh collects the readout from
 * whichever owner interfaces the target entity implements. handle and quickInstall send player
 * actions to the installation, hardware and module helpers, then force a refresh. selectedServer
 * is state shared by every path: targetEntity reads and rewrites it, and the server-cycling
 * actions move it. nextTick limits how often unforced refreshes run.
 */
package dev.caltalin.infrastructure.menu

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.application.storage.AggregatedStorage
import dev.caltalin.domain.network.NetworkState
import dev.caltalin.domain.network.NodeRole
import dev.caltalin.infrastructure.block.EnergyInletBlockEntity
import dev.caltalin.infrastructure.block.EnergyOwner
import dev.caltalin.infrastructure.block.ExternalInterfaceBlockEntity
import dev.caltalin.infrastructure.block.IndustrialMachineBlockEntity
import dev.caltalin.infrastructure.block.MachineOwner
import dev.caltalin.infrastructure.block.NexusNodeBlock
import dev.caltalin.infrastructure.block.NexusNodeBlockEntity
import dev.caltalin.infrastructure.block.ServerBlockEntity
import dev.caltalin.infrastructure.block.StorageOwner
import dev.caltalin.infrastructure.hardware.ServerHardwareSession
import dev.caltalin.infrastructure.machine.MachineInstallation
import dev.caltalin.infrastructure.machine.ManufacturingModuleSession
import dev.caltalin.infrastructure.network.ClusterReadout
import dev.caltalin.infrastructure.network.DeviceMachine
import dev.caltalin.infrastructure.network.DeviceOperation
import dev.caltalin.infrastructure.network.DeviceReadout
import dev.caltalin.infrastructure.network.TerminalAction
import dev.caltalin.infrastructure.network.TerminalDevicePayload
import dev.caltalin.infrastructure.network.WirelessReadout
import dev.caltalin.infrastructure.network.WorldStorageAccess
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.persistence.ServerRecord
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.transfer.PlayerBoundaryParticipant
import dev.caltalin.infrastructure.wireless.WirelessSockets

import java.util.UUID

import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.entity.BlockEntity

/**
 * global is worked out once, when the session is built, from the block's role at that moment, so a
 * later change of the block does not update it. level defaults to the player's current server
 * level.
 */
internal class TerminalDeviceSession(private val menuId: Int,
    private val session: UUID,
    private val player: ServerPlayer,
    private val position: BlockPos,
    private val carried: CarriedItem,
    private val publish: (TerminalDevicePayload) -> Unit,
    private val level: ServerLevel = player.serverLevel(),
    private val global: Boolean = (level.getBlockState(position).block as? NexusNodeBlock)?.role == NodeRole.TERMINAL) {
    /**
     * Holds the last readout that was built. It is null until the first refresh, and same returns
     * false for null, so the first readout is always published.
     */
    private var last: DeviceReadout? = null
    /**
     * Holds the referenceId of the server being browsed. targetEntity rewrites it to the server it
     * actually picks, and sets it to null when there are no servers.
     */
    private var selectedServer: UUID? = null
    /**
     * Starts at Long.MIN_VALUE so the first unforced refresh always passes the throttle.
     */
    private var nextTick = Long.MIN_VALUE

    fun refresh(force: Boolean = false) {
        // Unforced refreshes run at most once every 10 ticks.
        if (!force && level.gameTime < nextTick) return
        // Forced refreshes also push the next slot back. A forced call at tick 100 blocks unforced
        // refreshes until tick 110.
        nextTick = level.gameTime + 10
        // If the block is no longer a NexusNodeBlock, nothing is published and last keeps its old
        // value.
        val node = level.getBlockState(position).block as? NexusNodeBlock ?: return
        val servers = servers()
        // Passes the server list already fetched, so the target and its index in the readout come
        // from the same list.
        val entity = targetEntity(servers)
        val target = entity as? StorageOwner
        val core = target?.storageRecord()
        val storage = AggregatedStorage(target?.storageRecords().orEmpty())
        val machineRecord = (entity as? MachineOwner)?.machineRecord()
        val energy = (entity as? EnergyOwner)?.energyRecord()
        val inlet = (entity as? EnergyInletBlockEntity)?.readout()
        val server = (entity as? ServerBlockEntity)?.record()
        val access = entity as? ExternalInterfaceBlockEntity
        val codec = ItemResourceCodec(player.registryAccess())
        // Adds up only item amounts, using addExact, so a Long overflow throws ArithmeticException
        // instead of wrapping. For example, item keys holding 40 and 24 give 64.
        val stored = storage.stored().filterKeys { it.type == ResourceTypeId.ITEM }.values.fold(0L, Math::addExact)
        val operation = if (entity is IndustrialMachineBlockEntity) {
            // An operation is looked up only when exactly one machine is installed. With zero or
            // several machines, singleOrNull gives null and no operation is shown.
            val machine = machineRecord?.machines()?.singleOrNull()?.id
            val runtime = machine?.let {
                level.getData(NexusAttachments.production).at(level, entity.blockPos)
                    ?.machineOperation(it)
            }
            runtime?.let { DeviceOperation(codec.stack(it.output), it.ticks, it.duration, it.state) }
        } else null
        val members = servers.mapNotNull(ServerBlockEntity::record)
        // Memory capacity and supply power count only powered servers, while used memory and
        // consumed power add up every member. With 3 members of which 2 are powered, the cluster
        // reports 3 and 2.
        val powered = members.filter(ServerRecord::powered)
        val cluster = if (members.isEmpty()) null else ClusterReadout(members.size, powered.size,
            members.sumOf(ServerRecord::memoryUsed), powered.sumOf { it.specification().memory },
            members.sumOf(ServerRecord::consumedPower), powered.sumOf { it.specification().supplyPower })
        // A global session always reports TERMINAL, whatever the node's role is now.
        val effectiveRole = if (global) NodeRole.TERMINAL else node.role
        // A server target is ready when it has a record. Any other target is checked against the
        // node's own role, not effectiveRole. For EXTERNAL_INTERFACE, a target that is not an
        // interface also counts as ready, because access is null and so is the problem.
        val ready = if (entity is ServerBlockEntity) server != null else when (node.role) {
            NodeRole.STORAGE -> core != null
            NodeRole.CAPABILITY_STORAGE -> machineRecord != null
            NodeRole.ENERGY -> energy != null || inlet != null
            NodeRole.EXTERNAL_INTERFACE -> access?.configurationProblem == null
            else -> true
        }
        // indexOf gives -1 when the entity is not in the list, which is coerced to 0, and total is
        // at least 1. The cast to ServerBlockEntity holds because server is non-null only for such
        // an entity.
        val next = DeviceReadout(effectiveRole, ready,
            stored, storage.capacity(ResourceTypeId.ITEM), energy?.energy?.stored ?: 0L,
            energy?.energy?.capacity ?: 0L,
            machineRecord?.machines().orEmpty().map { DeviceMachine(it.id, codec.stack(it.item)) },
            access?.mode?.name.orEmpty(), WorldStorageAccess(level, position).resolve().stamp.network?.nodes?.size ?: 0,
            server?.let { stored ->
                ServerHardwareSession.readout(stored, codec, player.inventory.items).copy(
                    index = servers.indexOf(entity).coerceAtLeast(0), total = servers.size.coerceAtLeast(1),
                    position = (entity as ServerBlockEntity).blockPos, dimension = entity.level!!.dimension().location().toString())
            }, (entity as? IndustrialMachineBlockEntity)?.active == true, operation, cluster,
            (entity as? IndustrialMachineBlockEntity)?.let { ManufacturingModuleSession.readout(it, codec) },
            inlet, wireless())
        // last is updated even when nothing is published, so the next comparison is made against
        // this readout.
        if (!same(next, last)) publish(TerminalDevicePayload(menuId, session, next))
        last = next
    }

    /**
     * Returns the helper's status string and forces a refresh whether or not the install
     * succeeded.
     */
    fun quickInstall(stack: ItemStack): String {
        val server = targetEntity() as? ServerBlockEntity ?: return "invalid_device"
        return ServerHardwareSession.quickInstall(server, player, carried, stack).also { refresh(true) }
    }

    /**
     * Returns an empty string on success or an error key otherwise. The early returns inside the
     * when skip the forced refresh at the end.
     */
    fun handle(action: TerminalAction, target: UUID?, row: Int = 0): String {
        if (action == TerminalAction.PREVIOUS_SERVER || action == TerminalAction.NEXT_SERVER) {
            if (!global) return "invalid_device"
            val known = servers()
            if (known.isEmpty()) return "unavailable"
            val index = known.indexOf(targetEntity(known)).coerceAtLeast(0)
            // floorMod wraps in both directions. With 3 servers, PREVIOUS from index 0 gives
            // floorMod(-1, 3) = 2, and NEXT from index 2 gives 0.
            val next = Math.floorMod(index + if (action == TerminalAction.NEXT_SERVER) 1 else -1, known.size)
            selectedServer = known[next].referenceId
            refresh(true)
            return ""
        }
        val entity = targetEntity()
        val error = when (action) {
            TerminalAction.INSTALL_MACHINE -> {
                val owner = entity as? MachineOwner ?: return "invalid_device"
                if (MachineInstallation.insert(owner, carried.read(), player)) "" else "machine_rejected"
            }
            TerminalAction.REMOVE_MACHINE -> {
                val owner = entity as? MachineOwner ?: return "invalid_device"
                if (!owner.installedMachinesMutable) return "invalid_device"
                val record = owner.machineRecord() ?: return "unavailable"
                // The removed machine's item is written to the cursor, so the cursor must be empty
                // first.
                if (!carried.read().isEmpty) return "cursor_full"
                // Machines are matched by target id. A missing id means the set of machines
                // changed since the client last saw it.
                val installed = record.machines().firstOrNull { it.id == target } ?: return "machine_changed"
                val item = ItemResourceCodec(player.registryAccess()).stack(installed.item)
                // The record removal and the cursor write run inside the transfer block. check
                // throws IllegalStateException if the record no longer holds the machine at that
                // point.
                PlayerBoundaryParticipant.transfer(player, carried::read) {
                    check(record.remove(installed.id) != null)
                    carried.write(item)
                }
                ""
            }
            TerminalAction.INSTALL_MODULE, TerminalAction.REMOVE_MODULE -> {
                val machine = entity as? IndustrialMachineBlockEntity ?: return "invalid_device"
                ManufacturingModuleSession.handle(machine, player, carried, action, target)
            }
            TerminalAction.INSTALL_HARDWARE, TerminalAction.REMOVE_HARDWARE,
            TerminalAction.TRANSPORT_DRIVE, TerminalAction.EVACUATE_DRIVE -> {
                val server = entity as? ServerBlockEntity ?: return "invalid_device"
                ServerHardwareSession.handle(server, player, carried, action, row, target)
            }
            // A non-interface entity and a cycleMode that returns false both map to
            // invalid_device.
            TerminalAction.INTERFACE_MODE -> if ((entity as? ExternalInterfaceBlockEntity)?.cycleMode() == true) "" else "invalid_device"
            else -> "invalid_device"
        }
        refresh(true)
        return error
    }

    /**
     * Returns null when there is no NexusNodeBlockEntity or no installed link. The last field is
     * true when the link's anchor resolves to one of the controllers of this node's network.
     */
    private fun wireless(): WirelessReadout? {
        val entity = level.getBlockEntity(position) as? NexusNodeBlockEntity ?: return null
        val link = WirelessSockets.installed(entity) ?: return null
        val topology = level.getData(NexusAttachments.topology)
        val cores = topology.networkAt(position)?.controllers.orEmpty()
        return WirelessReadout(link.range, link.anchor, link.dimension,
            cores.contains(CoreStorageData.get(level.server).identities.resolve(link.anchor)))
    }

    private fun servers(): List<ServerBlockEntity> {
        val current = level.getBlockEntity(position)
        // Only a global session (a TERMINAL-role node or a portable terminal) browses the whole
        // network; any other node sees at most its own server entity.
        if (!global) return listOfNotNull(current as? ServerBlockEntity)
        val topology = level.getData(NexusAttachments.topology)
        // Only an ONLINE network gives servers. Offline or missing networks give an empty list, so
        // server cycling answers "unavailable".
        val component = topology.networkAt(position)?.takeIf { it.state == NetworkState.ONLINE }
            ?: return emptyList()
        // Sorting by referenceId keeps the cycling order the same between calls.
        return component.nodes.mapNotNull(topology::entity).filterIsInstance<ServerBlockEntity>()
            .sortedBy { it.referenceId }
    }

    /**
     * Keeps the selected server while it is still in the list, otherwise falls back to the first
     * one. With no servers at all, it returns the block entity at the session's own position.
     */
    private fun targetEntity(servers: List<ServerBlockEntity> = servers()): BlockEntity? {
        val selected = servers.firstOrNull { it.referenceId == selectedServer } ?: servers.firstOrNull()
        selectedServer = selected?.referenceId
        return selected ?: level.getBlockEntity(position)
    }

    // ItemStack has no value equality, so stacks are left out of the copies and compared with ItemStack.matches.
    private fun same(left: DeviceReadout, right: DeviceReadout?) =
        right != null && left.copy(machines = emptyList(), server = left.server?.copy(items = emptyList()), module = null) ==
            right.copy(machines = emptyList(), server = right.server?.copy(items = emptyList()), module = null) &&
            (left.module?.same(right.module) ?: (right.module == null)) &&
            (left.server?.items.orEmpty().let { a -> right.server?.items.orEmpty().let { b ->
                a.size == b.size && a.zip(b).all { (one, two) -> ItemStack.matches(one, two) } } }) &&
            left.machines.size == right.machines.size &&
            left.machines.zip(right.machines).all { (a, b) -> a.id == b.id && ItemStack.matches(a.item, b.item) }
}

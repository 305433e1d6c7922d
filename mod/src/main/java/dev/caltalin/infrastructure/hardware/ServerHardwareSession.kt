package dev.caltalin.infrastructure.hardware

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.infrastructure.block.ServerBlockEntity
import dev.caltalin.infrastructure.menu.CarriedItem
import dev.caltalin.infrastructure.network.DriveReadout
import dev.caltalin.infrastructure.network.HardwareBayReadout
import dev.caltalin.infrastructure.network.ServerReadout
import dev.caltalin.infrastructure.network.ServerStatus
import dev.caltalin.infrastructure.network.TerminalAction
import dev.caltalin.infrastructure.network.WorldStorageAccess
import dev.caltalin.infrastructure.persistence.CoreLocation
import dev.caltalin.infrastructure.persistence.CoreRecord
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.persistence.InstalledHardware
import dev.caltalin.infrastructure.persistence.ServerRecord
import dev.caltalin.infrastructure.registry.NexusItems
import dev.caltalin.infrastructure.transfer.PlayerBoundaryParticipant
import dev.caltalin.integration.nexus.NexusHardware
import java.util.UUID
import net.minecraft.core.BlockPos
import net.minecraft.core.component.DataComponents
import net.minecraft.nbt.CompoundTag
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.component.CustomData

/**
 * A server's bays as the terminal works them: hardware goes in from the cursor or a shift-clicked
 * slot, one item at a time, into a bay of its kind. A drive's contents live in a storage record of
 * its own that the drive item carries by id, so a drive taken out with its contents (transported)
 * brings them to the server it goes into next; an evacuated drive moves its contents into the rest
 * of the network and takes nothing new.
 */
internal object ServerHardwareSession {
    fun readout(record: ServerRecord, codec: ItemResourceCodec, inventory: List<ItemStack>): ServerReadout {
        val specification = record.specification()
        // Checked in this order, so a server with no processor reads NO_PROCESSOR even when
        // unpowered, and overload is reported only for a powered server that has a processor.
        val status = when {
            specification.compute == 0L -> ServerStatus.NO_PROCESSOR
            !record.powered -> ServerStatus.UNPOWERED
            record.memoryUsed > specification.memory -> ServerStatus.OVERLOADED
            else -> ServerStatus.READY
        }
        // The third value is the bay's ordinal among bays of its kind; for bays [A, B, A], bay 2
        // gives 2. The last value sets bit n for each inventory slot n that holds hardware of this
        // bay's kind.
        val bays = NexusHardware.bays.mapIndexed { bay, kind ->
            HardwareBayReadout(bay, kind, NexusHardware.bays.take(bay + 1).count { it == kind }, removalProblem(record, bay),
                inventory.indices.filter { definition(inventory[it])?.kind == kind }.fold(0L) { mask, slot -> mask or (1L shl slot) })
        }
        val drives = NexusHardware.bays.indices.mapNotNull { bay ->
            record.drive(bay)?.let { drive ->
                fun stored(type: ResourceTypeId) = drive.stored().filterKeys { it.type == type }.values.sum()
                // A type the drive's ledger has no capacity for reads as 0.
                DriveReadout(bay, stored(ResourceTypeId.ITEM), drive.ledger.capacities[ResourceTypeId.ITEM] ?: 0L,
                    stored(ResourceTypeId.FLUID), drive.ledger.capacities[ResourceTypeId.FLUID] ?: 0L,
                    drive.evacuating, drive.stored().isNotEmpty(), false)
            }
        }
        // Compute is shown only for a READY server; every other status shows 0.
        return ServerReadout(0, 1, BlockPos.ZERO, "", status, record.id, record.memoryUsed, specification.memory,
            record.consumedPower, specification.supplyPower, if (status == ServerStatus.READY) specification.compute else 0L,
            NexusHardware.OPERATION_COST, specification.idlePower, bays, drives,
            record.items().map { installed -> installed?.let { codec.stack(it.item) } ?: ItemStack.EMPTY })
    }

    /** Installs one of stack (a shift-clicked inventory stack) into the first free bay of its kind. */
    fun quickInstall(server: ServerBlockEntity, player: ServerPlayer, carried: CarriedItem, stack: ItemStack): String {
        val record = server.record() ?: return "unavailable"
        val kind = definition(stack)?.kind ?: return "hardware_rejected"
        // Takes the lowest-indexed bay of the stack's kind that has nothing installed.
        val bay = NexusHardware.bays.indices.firstOrNull { NexusHardware.bays[it] == kind && record.items()[it] == null } ?: return "bays_full"
        return install(server, record, bay, player, carried, stack)
    }

    fun handle(server: ServerBlockEntity, player: ServerPlayer, carried: CarriedItem, action: TerminalAction, row: Int, target: UUID?): String {
        val record = server.record() ?: return "unavailable"
        // The row names a bay of the server the client saw; another server since then is refused.
        if (target != record.id) return "server_changed"
        // The row is range-checked before it is used to index the bays.
        if (row !in NexusHardware.bays.indices) return "invalid_device"
        val drive = record.drive(row)
        return when (action) {
            TerminalAction.INSTALL_HARDWARE -> {
                val stack = carried.read()
                // install shrinks the cursor stack in place, so the stack is written back
                // afterwards. On an error it goes back unchanged.
                if (definition(stack)?.kind != NexusHardware.bays[row]) "hardware_rejected"
                else if (record.items()[row] != null) "bay_occupied"
                else install(server, record, row, player, carried, stack).also { carried.write(stack) }
            }
            // Removal is refused while the drive holds anything. Transport below skips that check,
            // so the drive leaves with its contents.
            TerminalAction.REMOVE_HARDWARE -> removalProblem(record, row).ifEmpty { takeOut(server, record, row, player, carried) }
            TerminalAction.TRANSPORT_DRIVE -> if (drive == null) "invalid_device" else takeOut(server, record, row, player, carried)
            TerminalAction.EVACUATE_DRIVE -> {
                // An early return here skips the when's result, so this error goes straight to the
                // caller.
                if (drive == null) return "invalid_device"
                // A second evacuation cancels the first; what moved stays moved.
                drive.evacuating = !drive.evacuating
                // Only switching evacuation on starts a move. Switching it off moves nothing back.
                if (drive.evacuating) evacuate(server, drive)
                // Marks the storage data dirty so the toggled flag is saved.
                CoreStorageData.get(player.server).setDirty()
                ""
            }
            else -> "invalid_device"
        }
    }

    /**
     * An empty stack never matches. The definition is looked up by the registry key of the
     * matching hardware item.
     */
    private fun definition(stack: ItemStack): NexusHardware.Definition? =
        NexusItems.hardware.entries.firstOrNull { !stack.isEmpty && stack.item == it.value.get() }?.let { NexusHardware.definitions[it.key] }

    private fun removalProblem(record: ServerRecord, bay: Int): String = if (record.drive(bay)?.stored()?.isNotEmpty() == true) "drive_occupied" else ""

    /** Takes one item of stack into bay; a drive item brings the record it carries, a new drive gets a new one. */
    private fun install(server: ServerBlockEntity, record: ServerRecord, bay: Int, player: ServerPlayer, carried: CarriedItem, stack: ItemStack): String {
        val level = server.level as ServerLevel
        val data = CoreStorageData.get(level.server)
        val owner = CoreLocation.at(level, server.blockPos)
        val definition = definition(stack)!!
        // A drive brings the record it carries, which must be free (not held by another server).
        val carriedDrive = stack.get(DataComponents.CUSTOM_DATA)?.copyTag()?.takeIf { it.hasUUID("drive") }?.getUUID("drive")
            ?.let { data.claim(it, owner)?.id ?: return "drive_unavailable" }
        // The stored key is one item without custom data, so the drive id the item carried is not
        // part of the installed item.
        val item = ItemResourceCodec(player.registryAccess()).key(stack.copyWithCount(1).apply { remove(DataComponents.CUSTOM_DATA) })
        PlayerBoundaryParticipant.transfer(player, carried::read) {
            // Only hardware with item or fluid capacity gets a new storage record. Other hardware
            // installs without one.
            val drive = carriedDrive ?: if (definition.items > 0 || definition.fluids > 0) {
                data.create(owner, mapOf(ResourceTypeId.ITEM to definition.items, ResourceTypeId.FLUID to definition.fluids)).id
            } else null
            record.install(bay, InstalledHardware(item, drive))
            // One item leaves the cursor stack inside the same transfer that fills the bay.
            stack.shrink(1)
        }
        return ""
    }

    /** Puts the bay's hardware on the empty cursor; a drive's record is released and travels with the item. */
    private fun takeOut(server: ServerBlockEntity, record: ServerRecord, bay: Int, player: ServerPlayer, carried: CarriedItem): String {
        val installed = record.items()[bay] ?: return "invalid_device"
        // The cursor must be empty, because the taken-out item is written over it.
        if (!carried.read().isEmpty) return "cursor_full"
        val level = server.level as ServerLevel
        val item = ItemResourceCodec(player.registryAccess()).stack(installed.item)
        // The drive id goes onto the item's custom data, where install reads it back and claims
        // the record.
        installed.drive?.let { item.set(DataComponents.CUSTOM_DATA, CustomData.of(CompoundTag().apply { putUUID("drive", it) })) }
        PlayerBoundaryParticipant.transfer(player, carried::read) {
            record.install(bay, null)
            // The record is released from this server's location so the next server can claim it.
            installed.drive?.let { CoreStorageData.get(level.server).release(it, CoreLocation.at(level, server.blockPos)) }
            carried.write(item)
        }
        return ""
    }

    /** Moves what the rest of the network's storage takes out of the drive. */
    private fun evacuate(server: ServerBlockEntity, drive: CoreRecord) {
        // When no storage deposits resolve, nothing moves and the drive keeps all it holds.
        val deposits = WorldStorageAccess(server.level as ServerLevel, server.blockPos).resolve(true).deposits ?: return
        // Each key is offered in full. Whatever the deposits do not take stays in the drive.
        for ((key, amount) in drive.stored()) drive.moveInto(deposits, key, amount)
    }
}

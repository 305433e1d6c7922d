package dev.caltalin.infrastructure.command

import dev.caltalin.infrastructure.block.ReferencedStorageBlockEntity
import dev.caltalin.infrastructure.persistence.CoreLocation
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.persistence.RecordClaims
import java.util.UUID
import net.minecraft.commands.CommandSourceStack
import net.minecraft.commands.Commands
import net.minecraft.commands.arguments.UuidArgument
import net.minecraft.network.chat.Component
import net.minecraft.server.MinecraftServer
import net.neoforged.neoforge.event.RegisterCommandsEvent

/**
 * Operator commands over one kind of record: "/nexus_storage <kind> orphans" lists the records
 * still claimed by a block that is gone (its chunk loaded, no record holder left there, or its
 * dimension no longer there), and
 * "/nexus_storage <kind> free <id>" releases such a record so that a block can claim it again.
 */
internal object RecordRecovery {
    /**
     * The kind becomes the literal under "nexus_storage", and claims picks that kind's records out
     * of the saved data.
     */
    fun register(event: RegisterCommandsEvent, kind: String, claims: (CoreStorageData) -> RecordClaims<*>) {
        event.dispatcher.register(Commands.literal("nexus_storage").requires { it.hasPermission(Commands.LEVEL_GAMEMASTERS) }.then(Commands.literal(kind)
            .then(Commands.literal("orphans").executes { context ->
                val orphans = orphans(context.source.server, claims)
                orphans.forEach { (id, owner) ->
                    context.source.sendSuccess({ Component.translatable("commands.nexus_storage.orphan", id.toString(), owner.dimension, owner.position.toShortString()) }, false)
                }
                if (orphans.isEmpty()) context.source.sendSuccess({ Component.translatable("commands.nexus_storage.no_orphans") }, false)
                orphans.size
            })
            .then(Commands.literal("free").then(Commands.argument("id", UuidArgument.uuid()).executes { context ->
                val id = UuidArgument.getUuid(context, "id")
                // Orphans are worked out again on free, so an id only frees while it is orphaned
                // at the moment the command runs. The owner found is what release is given.
                val owner = orphans(context.source.server, claims)[id]
                if (owner == null) {
                    context.source.sendFailure(Component.translatable("commands.nexus_storage.not_orphan", id.toString()))
                    0
                } else {
                    // Released against the owner it was found under, so the record can be claimed
                    // again by a block.
                    claims(CoreStorageData.get(context.source.server)).release(id, owner)
                    context.source.sendSuccess({ Component.translatable("commands.nexus_storage.freed", id.toString()) }, true)
                    1
                }
            }))))
    }

    /**
     * A record is orphaned when its owner's dimension is not among the server's levels, or when
     * its chunk is loaded and holds no ReferencedStorageBlockEntity. An owner in an unloaded chunk
     * is never listed, since its block cannot be checked.
     */
    private fun orphans(server: MinecraftServer, claims: (CoreStorageData) -> RecordClaims<*>): Map<UUID, CoreLocation> =
        claims(CoreStorageData.get(server)).owners().filter { (_, owner) ->
            val level = server.allLevels.firstOrNull { it.dimension().location().toString() == owner.dimension } ?: return@filter true
            level.hasChunkAt(owner.position) && level.getBlockEntity(owner.position) !is ReferencedStorageBlockEntity<*>
        }
}

/** Recovery commands for storage core records (cores and drives). */
object CoreRecoveryCommands {
    /**
     * Storage core records, cores and drives alike, are under "cores".
     */
    fun register(event: RegisterCommandsEvent) = RecordRecovery.register(event, "cores") { it.coreClaims }
}

/** Recovery commands for energy core records. */
object EnergyRecoveryCommands {
    /**
     * Energy core records are under "energy".
     */
    fun register(event: RegisterCommandsEvent) = RecordRecovery.register(event, "energy") { it.energy.claims }
}

/** Recovery commands for server records. */
object ServerRecoveryCommands {
    /**
     * Server records are under "servers".
     */
    fun register(event: RegisterCommandsEvent) = RecordRecovery.register(event, "servers") { it.hardware.claims }
}

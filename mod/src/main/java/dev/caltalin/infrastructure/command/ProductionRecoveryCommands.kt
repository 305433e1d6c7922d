package dev.caltalin.infrastructure.command

import dev.caltalin.domain.job.JobState
import dev.caltalin.infrastructure.persistence.CoreStorageData
import net.minecraft.commands.Commands
import net.minecraft.commands.arguments.UuidArgument
import net.minecraft.network.chat.Component
import net.neoforged.neoforge.event.RegisterCommandsEvent

/**
 * Operator commands for jobs stuck in RECOVERY_REQUIRED (a machine in the world no longer holds what
 * their operation put in): "/nexus_storage jobs recovery" lists them, "/nexus_storage jobs free <id>"
 * frees one: its machines let go of it, whatever they hold stays there, and the job ends cancelled,
 * giving back what it still held.
 */
object ProductionRecoveryCommands {
    /**
     * Registers "nexus_storage jobs ..." for operators only. Brigadier merges literals of the same
     * name, so this sits beside the record recovery commands under one "nexus_storage" root.
     */
    fun register(event: RegisterCommandsEvent) {
        event.dispatcher.register(Commands.literal("nexus_storage").requires { it.hasPermission(Commands.LEVEL_GAMEMASTERS) }.then(Commands.literal("jobs")
            .then(Commands.literal("recovery").executes { context ->
                val stuck = stuck(context.source.server)
                stuck.forEach { (network, job) -> context.source.sendSuccess({ Component.translatable("commands.nexus_storage.job_recovery", job.toString(), network.toString()) }, false) }
                if (stuck.isEmpty()) context.source.sendSuccess({ Component.translatable("commands.nexus_storage.no_recovery") }, false)
                // The command result is the number of stuck jobs, so 0 when none are stuck.
                stuck.size
            })
            .then(Commands.literal("free").then(Commands.argument("id", UuidArgument.uuid()).executes { context ->
                val id = UuidArgument.getUuid(context, "id")
                // The id is only looked up among jobs now in RECOVERY_REQUIRED. An unknown id, or
                // a job in any other state, gets the failure message and result 0.
                val network = stuck(context.source.server).firstOrNull { it.second == id }?.first
                val record = network?.let { CoreStorageData.get(context.source.server).production.findNetwork(it) }
                if (record == null) {
                    context.source.sendFailure(Component.translatable("commands.nexus_storage.not_recovery", id.toString()))
                    0
                } else {
                    // Freed first: from now on the network's physical production releases this
                    // job's operations from their machines instead of advancing them.
                    record.freed += id
                    record.scheduler.cancel(id)
                    // True: the message is also broadcast to other operators, as a change to the
                    // world.
                    context.source.sendSuccess({ Component.translatable("commands.nexus_storage.job_freed", id.toString()) }, true)
                    1
                }
            }))))
    }

    /** Each job in RECOVERY_REQUIRED with its network. */
    private fun stuck(server: net.minecraft.server.MinecraftServer) = CoreStorageData.get(server).production.networks.flatMap { (network, record) ->
        record.scheduler.views().filter { it.state == JobState.RECOVERY_REQUIRED }.map { network to it.id }
    }
}

/*
 * Wraps a physical machine port found at a loaded block position and exposes it as a
 * ProductionMachine. Its identity comes from BlockBoundaryParticipant, and its parallelism comes
 * from the port, or is 1 for a non-parallel port. discover tries the vanilla resolver first and
 * then the platform storage adapters. forLane builds per-lane wrappers over the same block entity.
 * An external operation is recorded as a versioned tag in the block entity's persistent data under
 * the wrapper's key: claim writes it, matches compares it field by field, and release removes it,
 * with each write marking the entity changed.
 */
package dev.caltalin.infrastructure.machine

import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.api.platform.NexusParallelPhysicalItemMachine
import dev.caltalin.api.platform.NexusPhysicalItemMachine
import dev.caltalin.api.production.ProductionExecution
import dev.caltalin.api.production.ProductionMachine
import dev.caltalin.api.production.ProductionRecipe
import dev.caltalin.application.crafting.ExternalOperation
import dev.caltalin.infrastructure.external.PlatformStorageAdapters
import dev.caltalin.infrastructure.transfer.BlockBoundaryParticipant
import dev.caltalin.integration.vanilla.VanillaPhysicalMachine

import java.util.UUID

import net.minecraft.core.BlockPos
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.nbt.CompoundTag
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.block.entity.BlockEntity

class NativePhysicalMachine private constructor(
    val level: ServerLevel,
    val port: NexusPhysicalItemMachine,
    private val operationKey: String = KEY,
) {
    val entity get() = port.entity
    /**
     * id is captured once at construction, and accessible recomputes it to detect a changed
     * identity.
     */
    val id = BlockBoundaryParticipant.identity(level, entity)
    val machine = ProductionMachine(
        id,
        BuiltInRegistries.BLOCK.getKey(entity.blockState.block).toString(),
        port.capabilities,
        (port as? NexusParallelPhysicalItemMachine)?.parallelism ?: 1,
        ProductionExecution.PHYSICAL,
    )

    fun forLane(index: Int): NativePhysicalMachine? {
        // A non-parallel port has only lane 0, which is this wrapper itself, so forLane(1) returns
        // null.
        val parallel = port as? NexusParallelPhysicalItemMachine ?: return if (index == 0) this else null
        if (index !in 0 until parallel.parallelism) return null
        val lane = parallel.lane(index)
        // A lane must share the block entity and have equal capabilities, otherwise require
        // throws.
        require(lane.entity === entity && lane.capabilities == port.capabilities)
        // Each lane keeps its operation under its own persistent-data key.
        return NativePhysicalMachine(level, lane, "nexus_storage_operation_lane_$index")
    }

    /**
     * True only on the server thread, while the entity is not removed, is still the one loaded at
     * its position, and keeps the identity captured at construction.
     */
    fun accessible(): Boolean = level.server.isSameThread && !entity.isRemoved &&
        LoadedBlockAccess.entity(level, entity.blockPos) === entity &&
        BlockBoundaryParticipant.identity(level, entity) == id

    fun canExecute(recipe: ProductionRecipe): Boolean =
        port.capabilities.contains(recipe.capability) && port.matchesRecipe(recipe.id, recipe.inputs, recipe.outputs)
    fun hasOperation(): Boolean =
        if (operationKey == KEY) ownsOperation(entity) else entity.persistentData.contains(operationKey)

    fun matches(operation: ExternalOperation): Boolean {
        // A missing key yields an empty tag whose dataVersion reads 0, so an unclaimed machine
        // never matches.
        val tag = entity.persistentData.getCompound(operationKey)
        return tag.getInt("dataVersion") == 1 && tag.hasUUID("ticket") && tag.getUUID("ticket") == operation.ticket &&
            tag.hasUUID("job") && tag.getUUID("job") == operation.job && tag.getInt("step") == operation.step &&
            tag.getLong("ordinal") == operation.ordinal && tag.getString("recipe") == operation.recipe.id.value
    }

    fun claim(operation: ExternalOperation, ticket: UUID) {
        check(!hasOperation())
        entity.persistentData.put(
            operationKey,
            CompoundTag().apply {
                putInt("dataVersion", 1)
                putUUID("ticket", ticket)
                putUUID("job", operation.job)
                putInt("step", operation.step)
                putLong("ordinal", operation.ordinal)
                putString("recipe", operation.recipe.id.value)
            },
        )
        entity.setChanged()
    }

    fun release(operation: ExternalOperation) {
        // Only the exact operation that was claimed can be released; any other operation makes
        // check throw.
        check(matches(operation))
        entity.persistentData.remove(operationKey)
        entity.setChanged()
    }

    companion object {
        private const val KEY = "nexus_storage_operation"

        /**
         * A null entity falls through the safe calls to null, and the == true comparison turns
         * that into false.
         */
        fun ownsOperation(entity: BlockEntity?): Boolean = entity?.persistentData?.allKeys?.any {
            it == KEY || it.startsWith("nexus_storage_operation_lane_")
        } == true

        fun discover(level: ServerLevel, position: BlockPos): NativePhysicalMachine? {
            val port = VanillaPhysicalMachine.resolve(level, position)
                ?: PlatformStorageAdapters.physical(level, position)
                ?: return null
            require(port.entity.level === level && port.entity.blockPos == position && LoadedBlockAccess.entity(level, position) === port.entity)
            return NativePhysicalMachine(level, port)
        }
    }
}

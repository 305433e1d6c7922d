/*
 * Binds a block entity to a transfer boundary by storing an owner UUID, and optionally a receipt
 * UUID, in the entity's persistent data under one fixed key. It proves these values are durable by
 * saving the chunk and reading it back from disk. prepare creates or validates the metadata and
 * then flushes. mark changes only the live entity. flush saves the chunk and checks that the
 * stored receipt equals the live one. Every live access first confirms it is on the server thread,
 * that the exact same entity is still loaded at its position, and that the owner UUID has not
 * changed.
 */
package dev.caltalin.infrastructure.transfer

import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.application.transfer.BoundaryEvidence
import dev.caltalin.application.transfer.BoundaryOwner
import dev.caltalin.application.transfer.BoundaryParticipant
import net.minecraft.core.BlockPos
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.Tag
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.ChunkPos
import net.minecraft.world.level.block.entity.BlockEntity
import java.util.UUID

class BlockBoundaryParticipant private constructor(
    private val level: ServerLevel,
    private val entity: BlockEntity,
    private val identity: UUID
) : BoundaryParticipant {
    /**
     * Joins the dimension id, the packed block position and the owner UUID with '|'. evidence
     * later splits this string back into exactly three parts.
     */
    override val owner = BoundaryOwner(
        "minecraft:block",
        "${level.dimension().location()}|${entity.blockPos.asLong()}|$identity"
    )

    /**
     * Yields null when no receipt is stored. It throws through metadata once the owner is no
     * longer reachable.
     */
    override fun receipt(): UUID? = metadata().takeIf { it.hasUUID("receipt") }?.getUUID("receipt")

    /**
     * Only the live entity changes and is marked dirty. Disk reflects the receipt only after
     * flush.
     */
    override fun mark(receipt: UUID) {
        metadata().putUUID("receipt", receipt)
        entity.setChanged()
    }

    override fun flush() {
        val receipt = receipt()
        saveChunk(level, entity.blockPos)
        // When no receipt was marked, this compares against Receipt(null), so the disk copy must
        // also carry no receipt.
        check(evidence(level.server, owner) == BoundaryEvidence.Receipt(receipt)) { "External receipt was not persisted" }
    }

    private fun metadata(): CompoundTag {
        // Chunk coordinates come from an arithmetic shift. For example, x = 37 gives chunk 2, and
        // x = -1 gives chunk -1.
        var accessible = level.server.isSameThread && !entity.isRemoved && level.chunkSource.hasChunk(entity.blockPos.x shr 4, entity.blockPos.z shr 4)
        // The reference comparison rejects a different entity that now sits at the same position.
        if (accessible) accessible = LoadedBlockAccess.entity(level, entity.blockPos) === entity
        check(accessible) { "External owner is no longer accessible" }
        val fields = entity.persistentData.getCompound(KEY)
        check(fields.hasUUID("owner") && fields.getUUID("owner") == identity) { "External owner identity changed" }
        return fields
    }

    companion object {
        private const val KEY = "nexus_storage_boundary"

        /**
         * With no metadata yet, this goes through prepare, which also saves the chunk. Otherwise
         * it only validates the metadata and returns the stored owner, without the thread or
         * loading checks.
         */
        fun identity(level: ServerLevel, entity: BlockEntity): UUID {
            if (!entity.persistentData.contains(KEY)) return prepare(level, entity).identity
            verifyMetadata(entity)
            return entity.persistentData.getCompound(KEY).getUUID("owner")
        }

        fun prepare(level: ServerLevel, entity: BlockEntity): BlockBoundaryParticipant {
            check(level.server.isSameThread && !entity.isRemoved && entity.level === level)
            val established = entity.persistentData.contains(KEY)
            if (!established) {
                entity.persistentData.put(KEY, CompoundTag().apply { putInt("dataVersion", 1); putUUID("owner", UUID.randomUUID()) })
                entity.setChanged()
            }
            val fields = entity.persistentData.getCompound(KEY)
            verifyMetadata(entity)
            val participant = BlockBoundaryParticipant(level, entity, fields.getUUID("owner"))
            // For metadata that already existed, disk must match the live receipt before anything
            // is saved, so a receipt marked but never flushed fails here. Fresh metadata skips
            // this check because disk cannot hold it yet.
            if (established) check(evidence(level.server, participant.owner) == BoundaryEvidence.Receipt(participant.receipt())) { "External owner baseline is not durable" }
            participant.flush()
            return participant
        }

        // Reads the owner's metadata back from the chunk as stored on disk, not from the loaded entity.
        fun evidence(server: MinecraftServer, owner: BoundaryOwner): BoundaryEvidence {
            if (owner.kind != "minecraft:block") return BoundaryEvidence.Unavailable
            val parts = owner.identity.split('|')
            if (parts.size != 3) return BoundaryEvidence.Unavailable
            // The middle part must parse as a packed long. Any malformed piece yields Unavailable
            // instead of throwing.
            val position = parts.getOrNull(1)?.toLongOrNull()?.let(BlockPos::of) ?: return BoundaryEvidence.Unavailable
            val id = parts.getOrNull(2)?.let { runCatching { UUID.fromString(it) }.getOrNull() } ?: return BoundaryEvidence.Unavailable
            // The first part is matched against each loaded level's dimension id. An unknown
            // dimension is Unavailable.
            val level = server.allLevels.firstOrNull { it.dimension().location().toString() == parts.first() } ?: return BoundaryEvidence.Unavailable
            // Blocks on the chunk read. The list holds compounds, so every entry is a CompoundTag.
            val chunk = level.chunkSource.chunkMap.read(ChunkPos(position)).join().orElse(null) ?: return BoundaryEvidence.Unavailable
            // singleOrNull turns both a missing entry and duplicate entries at the position into
            // Unavailable.
            val entity = chunk.getList("block_entities", Tag.TAG_COMPOUND.toInt()).map { it as CompoundTag }
                .filter { it.getInt("x") == position.x && it.getInt("y") == position.y && it.getInt("z") == position.z }
                .singleOrNull() ?: return BoundaryEvidence.Unavailable
            // This code reads the saved persistent data from the "NeoForgeData" compound of the
            // stored block entity.
            val fields = entity.getCompound("NeoForgeData").getCompound(KEY)
            // Valid metadata without a receipt gives Receipt(null). A wrong version, a wrong owner
            // or a malformed receipt gives Unavailable.
            return if (fields.getInt("dataVersion") == 1 && fields.hasUUID("owner") && fields.getUUID("owner") == id && fields.isValidReceipt()) BoundaryEvidence.Receipt(if (fields.hasUUID("receipt")) fields.getUUID("receipt") else null)
            else BoundaryEvidence.Unavailable
        }

        /**
         * The location is checked for air with no block entity both before and after saving. That
         * way a block placed while saving is detected rather than treated as stored absence.
         */
        fun persistEmptyLocation(level: ServerLevel, position: BlockPos) {
            check(level.server.isSameThread && level.chunkSource.hasChunk(position.x shr 4, position.z shr 4))
            check(LoadedBlockAccess.state(level, position)?.isAir == true && LoadedBlockAccess.entity(level, position) == null) { "Former owner location is not empty" }
            saveChunk(level, position)
            check(LoadedBlockAccess.state(level, position)?.isAir == true && LoadedBlockAccess.entity(level, position) == null) { "Former owner changed while saving its absence" }
        }

        fun verifyMetadata(entity: BlockEntity) {
            if (!entity.persistentData.contains(KEY)) return
            val fields = entity.persistentData.getCompound(KEY)
            // Missing metadata passes silently. Present but malformed metadata throws
            // IllegalArgumentException rather than the IllegalStateException thrown by check.
            require(fields.getInt("dataVersion") == 1 && fields.hasUUID("owner") && fields.isValidReceipt()) { "Invalid external owner metadata" }
        }

        /**
         * An absent receipt is valid. A present one must be stored as a UUID.
         */
        private fun CompoundTag.isValidReceipt() = !contains("receipt") || hasUUID("receipt")

        private fun saveChunk(level: ServerLevel, position: BlockPos) {
            OwnerChunkPersistence.save(level, position)
        }
    }
}

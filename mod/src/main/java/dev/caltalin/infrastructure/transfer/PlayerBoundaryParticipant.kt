package dev.caltalin.infrastructure.transfer

import dev.caltalin.application.transfer.BoundaryOwner
import dev.caltalin.application.transfer.BoundaryParticipant
import dev.caltalin.infrastructure.registry.NexusAttachments
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.NbtAccounter
import net.minecraft.nbt.NbtIo
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.storage.LevelResource

/**
 * The player's side of the network's boundary: the stack on the cursor of an open terminal, which
 * the game itself never saves. A journal file of the player's own, written at once, keeps the last
 * checkpointed cursor and the one transfer that may not be settled yet: its receipt and the cursor
 * before and after it.
 */
object PlayerBoundaryParticipant {
    /** The cursor the journal holds for the player, to be put back on the cursor of the next terminal. */
    fun pendingCursor(player: ServerPlayer): ItemStack = ItemStack.parseOptional(player.registryAccess(), journal(player).getCompound("cursor"))

    /**
     * A checkpoint replaces the whole journal, dropping any pending transfer. An empty cursor
     * stores no "cursor" entry.
     */
    fun checkpoint(player: ServerPlayer, cursor: () -> ItemStack) = write(player, CompoundTag().apply { putStack(player, "cursor", cursor()) })

    /** Runs mutation as one transfer across the boundary; an exception inside it leaves nothing marked. */
    fun <T> transfer(player: ServerPlayer, cursor: () -> ItemStack, mutation: () -> T): T {
        // Copied, so that later changes to the cursor stack leave the "before" state intact.
        val before = cursor().copy()
        // One boundary service serves the server, held as the overworld's attachment.
        return player.server.overworld().getData(NexusAttachments.boundaries).execute(Participant(player, before, cursor), mutation)
    }

    internal fun owner(player: ServerPlayer) = BoundaryOwner("minecraft:player", player.uuid.toString())

    /**
     * With no file, the journal is empty: no cursor and nothing pending.
     */
    internal fun journal(player: ServerPlayer): CompoundTag = file(player).takeIf(Files::exists)?.let { NbtIo.readCompressed(it, NbtAccounter.unlimitedHeap()) } ?: CompoundTag()

    internal fun write(player: ServerPlayer, journal: CompoundTag) {
        val file = file(player)
        Files.createDirectories(file.parent)
        NbtIo.writeCompressed(journal, file)
    }

    internal fun CompoundTag.putStack(player: ServerPlayer, key: String, stack: ItemStack) {
        // An empty stack is not stored. A missing key reads back as an empty compound, which
        // pendingCursor parses to an empty stack.
        if (!stack.isEmpty) put(key, stack.save(player.registryAccess()))
    }

    private fun file(player: ServerPlayer): Path =
        player.server.getWorldPath(LevelResource.ROOT).resolve("nexus_storage").resolve("players").resolve("${player.uuid}.dat")

    /** Marking writes the pending transfer (its receipt, the cursor before and the cursor now) into the journal; flushing is that write. */
    private class Participant(private val player: ServerPlayer, private val before: ItemStack, private val cursor: () -> ItemStack) : BoundaryParticipant {
        override val owner = owner(player)
        // Read once, when the participant is built. mark edits this copy and flush writes all of
        // it back, keeping the cursor entry.
        private var journal = journal(player)

        override fun receipt(): UUID? = journal.getCompound("pending").takeIf { it.hasUUID("receipt") }?.getUUID("receipt")

        override fun mark(receipt: UUID) {
            journal.put("pending", CompoundTag().apply {
                putUUID("receipt", receipt)
                putStack(player, "before", before)
                // Read at mark time, after the mutation ran.
                putStack(player, "after", cursor())
            })
        }

        override fun flush() = write(player, journal)
    }
}

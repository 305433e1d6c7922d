package dev.caltalin.infrastructure.transfer

import dev.caltalin.infrastructure.persistence.CoreStorageData
import net.minecraft.nbt.CompoundTag
import net.minecraft.server.level.ServerPlayer
import net.neoforged.neoforge.event.entity.player.PlayerEvent

/**
 * Settles a player's transfer that a crash left pending: when the network's saved data holds its
 * receipt, the network kept it and the cursor after it is the player's; otherwise the cursor before
 * it is. Either becomes the journal's cursor, which the next terminal puts back on the cursor.
 */
object PlayerTransferRecovery {
    fun loggedIn(event: PlayerEvent.PlayerLoggedInEvent) {
        (event.entity as? ServerPlayer)?.takeIf { CoreStorageData.get(it.server).available() }?.let(::reconcile)
    }

    fun reconcile(player: ServerPlayer) {
        val journal = PlayerBoundaryParticipant.journal(player)
        val pending = journal.getCompound("pending").takeIf { it.hasUUID("receipt") } ?: return
        // Kept only when the owner's recorded receipt equals the pending one. A missing or
        // different receipt counts as not kept.
        val kept = CoreStorageData.get(player.server).receipts[PlayerBoundaryParticipant.owner(player)] == pending.getUUID("receipt")
        val cursor = pending.getCompound(if (kept) "after" else "before")
        // The rewrite drops "pending", so a later login finds nothing to settle.
        PlayerBoundaryParticipant.write(player, CompoundTag().apply { if (!cursor.isEmpty) put("cursor", cursor) })
    }
}

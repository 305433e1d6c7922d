package dev.caltalin.infrastructure.wireless

import dev.caltalin.domain.network.NetworkIdentity
import dev.caltalin.domain.network.WirelessRange
import dev.caltalin.infrastructure.block.NexusNodeBlock
import dev.caltalin.infrastructure.block.NexusNodeBlockEntity
import dev.caltalin.infrastructure.network.NetworkAdmission
import dev.caltalin.infrastructure.network.NetworkNoticePayload
import dev.caltalin.infrastructure.persistence.CoreStorageData
import java.util.UUID
import net.minecraft.core.BlockPos
import net.minecraft.nbt.CompoundTag
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.phys.BlockHitResult

/**
 * The wireless socket of a node: a card installed in it links the node to its network without
 * cable (the node is then WIRELESS and takes no cable), and a sneaking player with an empty hand
 * takes the card out again.
 */
object WirelessSockets {
    /** A card's link: its range and the network (anchor) and dimension it is paired to. */
    data class Link(val range: WirelessRange, val anchor: UUID, val dimension: String) {
        /**
         * The keys match Link.read, and WirelessCardItem.link treats any tag holding "anchor" as a
         * paired card.
         */
        fun write(): CompoundTag = CompoundTag().apply {
            putString("range", range.name)
            putUUID("anchor", anchor)
            putString("dimension", dimension)
        }

        /** The active identity of the network the link is paired to, or null. */
        fun identity(server: MinecraftServer): NetworkIdentity? =
            CoreStorageData.get(server).identities.let { it.find(it.resolve(anchor)) }?.takeIf { it.active }

        /** Whether the link reaches, from level, a controller in controllerLevel whose squared distance is distance(). */
        fun reaches(level: Level, controllerLevel: Level?, distance: () -> Double): Boolean = when (range) {
            // LOCAL compares squared distances, so no square root is needed; a range of 16 blocks
            // reaches a squared distance of up to 256. distance() is evaluated only for LOCAL
            // within the same level.
            WirelessRange.LOCAL -> controllerLevel == level && distance() <= range.blocks.toDouble() * range.blocks
            // DIMENSION reaches any distance, but only within the same level; the stored dimension
            // string is not consulted here.
            WirelessRange.DIMENSION -> controllerLevel == level
            // INTERDIMENSIONAL reaches even when controllerLevel is null.
            WirelessRange.INTERDIMENSIONAL -> true
        }

        companion object {
            /**
             * An unknown or missing range name makes valueOf throw.
             */
            fun read(tag: CompoundTag): Link = Link(WirelessRange.valueOf(tag.getString("range")), tag.getUUID("anchor"), tag.getString("dimension"))
        }
    }

    /**
     * The node's stored link; install and remove keep the WIRELESS block state in step with it.
     */
    fun installed(entity: NexusNodeBlockEntity): Link? = entity.wireless

    /** Installs the card's link in the node at position; false when the node already has one. */
    fun install(level: Level, position: BlockPos, link: Link): Boolean {
        val entity = level.getBlockEntity(position) as? NexusNodeBlockEntity ?: return false
        // A node holds at most one card.
        if (entity.wireless != null) return false
        entity.wireless = link
        // The WIRELESS flag follows the stored link, so a node with a card shows as wireless.
        level.setBlock(position, level.getBlockState(position).setValue(NexusNodeBlock.WIRELESS, true), Block.UPDATE_ALL)
        return true
    }

    /**
     * Gives the card back to a sneaking player with an empty hand; null when this is no such use
     * of a wireless node, so the block's own use runs. A removal whose node would then touch more
     * than one network is refused with the merge notice, and the card stays.
     */
    fun remove(state: BlockState, level: Level, position: BlockPos, player: Player, hit: BlockHitResult): InteractionResult? {
        // Every other use returns null, so the block's own use runs.
        if (!player.isShiftKeyDown || !player.mainHandItem.isEmpty || !state.getValue(NexusNodeBlock.WIRELESS)) return null
        // The conflict check uses the state the node would have without its card, before anything
        // changes. It runs only on the server level.
        if (level is ServerLevel && NetworkAdmission.conflicts(level, position, state.setValue(NexusNodeBlock.WIRELESS, false))) {
            (player as? ServerPlayer)?.let(NetworkNoticePayload::mergeRefused)
            return InteractionResult.FAIL
        }
        // The client only reports success; the card moves on the server.
        if (!level.isClientSide) {
            val entity = level.getBlockEntity(position) as? NexusNodeBlockEntity ?: return InteractionResult.FAIL
            // A node flagged WIRELESS with no stored link fails and keeps its state.
            val link = entity.wireless ?: return InteractionResult.FAIL
            entity.wireless = null
            level.setBlock(position, state.setValue(NexusNodeBlock.WIRELESS, false), Block.UPDATE_ALL)
            // The main hand was checked empty above, so nothing is overwritten.
            player.setItemInHand(InteractionHand.MAIN_HAND, WirelessCardItem.card(link))
        }
        return InteractionResult.sidedSuccess(level.isClientSide)
    }
}

package dev.caltalin.infrastructure.menu

import dev.caltalin.domain.network.NetworkNameResult
import dev.caltalin.infrastructure.block.NetworkControllerBlockEntity
import dev.caltalin.infrastructure.network.ControllerNamePayload
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.registry.NexusMenus
import java.util.UUID
import net.minecraft.core.BlockPos
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionResult
import net.minecraft.world.SimpleMenuProvider
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.AbstractContainerMenu
import net.minecraft.world.inventory.ClickType
import net.minecraft.world.inventory.SimpleContainerData
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level

/**
 * The controller's rename menu. It shows the network's name (the chosen one, else the default
 * made from the creator's name) and applies renames sent for this menu and session; the outcome
 * goes to the client in a data slot.
 */
class NetworkControllerMenu(
    id: Int,
    inventory: Inventory,
    val position: BlockPos,
    val session: UUID,
    private val customName: String?,
    private val creator: String,
    private val ordinal: Int,
) : AbstractContainerMenu(NexusMenus.controller.get(), id) {
    /**
     * The level of the player who opened the menu; client and server copies each use their own.
     */
    private val world = inventory.player.level()
    /**
     * Captured once, so stillValid can detect replacement by identity.
     */
    private val target = world.getBlockEntity(position)
    private val result = SimpleContainerData(1)

    /** The outcome of the last rename; null until the server answered one. */
    val status: NetworkNameResult? get() = result.get(0).takeIf { it > 0 }?.let { NetworkNameResult.entries[it - 1] }

    init {
        addDataSlots(result)
    }

    /** The chosen name, else the default name; a creator's later networks add their ordinal. */
    fun displayName(): Component {
        customName?.let { return Component.literal(it) }
        val default = Component.translatable("gui.nexus_storage.controller.default_name", creator)
        // An ordinal of 1 or less shows the default alone; an ordinal of 3 appends " 3" to it.
        return if (ordinal > 1) Component.translatable("%s %s", default, ordinal) else default
    }

    /** Requires the same controller still there and the player within 8 blocks of it. */
    override fun stillValid(player: Player): Boolean =
        world.isClientSide || (player.isAlive && player.level() == world && world.hasChunkAt(position) &&
            target is NetworkControllerBlockEntity && world.getBlockEntity(position) === target &&
            player.distanceToSqr(position.x + 0.5, position.y + 0.5, position.z + 0.5) <= 64.0)

    /** Renames the network for a payload of this menu and session from a player who may build; blank or taken names are refused. */
    fun rename(player: Player, payload: ControllerNamePayload) {
        // Payloads for another menu or session, a closed menu, or a non-server player are ignored
        // and get no answer.
        if (payload.menu != containerId || payload.session != session || !stillValid(player) || player !is ServerPlayer) return
        val network = (target as NetworkControllerBlockEntity).networkId
        // A controller without a network, or a player who may not build, gets UNKNOWN, which is
        // still reported.
        val outcome = if (network != null && player.mayBuild()) CoreStorageData.get(player.server).identities.rename(network, payload.name) else NetworkNameResult.UNKNOWN
        // Stored as ordinal plus one so that 0 keeps meaning no answer.
        result.set(0, outcome.ordinal + 1)
        broadcastChanges()
    }

    override fun quickMoveStack(player: Player, index: Int): ItemStack = ItemStack.EMPTY

    override fun clicked(slot: Int, button: Int, type: ClickType, player: Player) {}

    companion object {
        fun open(level: Level, position: BlockPos, player: Player): InteractionResult {
            if (player is ServerPlayer) {
                val controller = level.getBlockEntity(position) as? NetworkControllerBlockEntity ?: return InteractionResult.FAIL
                // Nothing opens when the controller has no network or the network has no identity.
                val identity = controller.networkId?.let { CoreStorageData.get(player.server).identities.find(it) } ?: return InteractionResult.FAIL
                val session = UUID.randomUUID()
                player.openMenu(
                    SimpleMenuProvider({ id, inventory, _ ->
                        NetworkControllerMenu(id, inventory, position, session, identity.customName, identity.creator, identity.ordinal)
                    }, Component.translatable("block.nexus_storage.controller")),
                ) { buffer ->
                    // The client reads these in this order: position, session, name, creator, ordinal.
                    buffer.writeBlockPos(position)
                    buffer.writeUUID(session)
                    // A flag comes before the optional name so the reader knows whether a name
                    // follows.
                    buffer.writeBoolean(identity.customName != null)
                    identity.customName?.let { buffer.writeUtf(it) }
                    buffer.writeUtf(identity.creator)
                    buffer.writeVarInt(identity.ordinal)
                }
            }
            return InteractionResult.sidedSuccess(level.isClientSide)
        }

        /**
         * Reads in the same order that open writes: position, session, flag and optional name,
         * creator, ordinal.
         */
        fun read(id: Int, inventory: Inventory, buffer: RegistryFriendlyByteBuf): NetworkControllerMenu =
            NetworkControllerMenu(
                id, inventory, buffer.readBlockPos(), buffer.readUUID(),
                if (buffer.readBoolean()) buffer.readUtf() else null, buffer.readUtf(), buffer.readVarInt(),
            )
    }
}

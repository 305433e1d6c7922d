package dev.caltalin.infrastructure.wireless

import dev.caltalin.domain.network.WirelessRange
import dev.caltalin.infrastructure.block.NetworkControllerBlockEntity
import dev.caltalin.infrastructure.menu.NexusMenuAccess
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.InteractionResultHolder
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.context.UseOnContext
import net.minecraft.world.level.Level

/**
 * A terminal carried in the inventory; used on a controller it is paired to that controller's
 * network, which it reaches wirelessly; used in the air it opens that network's terminal.
 */
class PortableTerminalItem(properties: Item.Properties) : Item(properties) {
    override fun useOn(context: UseOnContext): InteractionResult {
        val level = context.level
        // Any other block passes, so the click falls through to normal handling.
        val controller = level.getBlockEntity(context.clickedPos) as? NetworkControllerBlockEntity ?: return InteractionResult.PASS
        // The client only reports success; pairing happens on the server.
        if (level.isClientSide) return InteractionResult.SUCCESS
        return WirelessCardItem.pair(context, controller, RANGE)
    }

    override fun use(level: Level, player: Player, hand: InteractionHand): InteractionResultHolder<ItemStack> {
        val stack = player.getItemInHand(hand)
        if (player is ServerPlayer) {
            // The main hand uses the selected hotbar slot, and the off hand uses SLOT_OFFHAND.
            val key = PortableTerminalKey.of(player, if (hand == InteractionHand.MAIN_HAND) player.inventory.selected else Inventory.SLOT_OFFHAND)
            // Fails when the terminal is unpaired, its controller is unloaded, or the player is
            // out of reach.
            if (key == null || !key.valid(player)) return InteractionResultHolder.fail(stack)
            NexusMenuAccess.openPortable(player, key)
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide)
    }

    companion object {
        /** How far a portable terminal reaches its network. */
        val RANGE = WirelessRange.LOCAL
    }
}

package dev.caltalin.infrastructure.wireless

import dev.caltalin.domain.network.WirelessRange
import dev.caltalin.infrastructure.block.NetworkControllerBlockEntity
import dev.caltalin.infrastructure.block.NexusNodeBlockEntity
import dev.caltalin.infrastructure.registry.NexusItems
import net.minecraft.core.component.DataComponents
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.chat.Component
import net.minecraft.world.InteractionResult
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.component.CustomData
import net.minecraft.world.item.context.UseOnContext

/**
 * A wireless card of one range. Used on a controller it is paired to that controller's network;
 * a paired card used on another node is installed in it.
 */
class WirelessCardItem(val range: WirelessRange, properties: Item.Properties) : Item(properties) {
    override fun useOn(context: UseOnContext): InteractionResult {
        val level = context.level
        // Blocks that are not nodes give PASS, so this card does nothing there.
        val entity = level.getBlockEntity(context.clickedPos) as? NexusNodeBlockEntity ?: return InteractionResult.PASS
        val stack = context.itemInHand
        // The client only reports success for the swing; pairing and installing happen on the
        // server alone.
        if (level.isClientSide) return InteractionResult.SUCCESS
        // A controller always pairs the card, even one already paired, which is then pointed at
        // this controller's network.
        if (entity is NetworkControllerBlockEntity) return pair(context, entity, range)
        // An unpaired card cannot be installed.
        val link = link(stack) ?: return InteractionResult.FAIL
        if (!WirelessSockets.install(level, context.clickedPos, link)) return InteractionResult.FAIL
        // The card leaves the hand only after the install succeeded; a node that already holds a
        // link leaves the card in hand.
        stack.shrink(1)
        return InteractionResult.CONSUME
    }

    companion object {
        /** Pairs the item used on controller to its network with range; fails while the controller has no identity. */
        fun pair(context: UseOnContext, controller: NetworkControllerBlockEntity, range: WirelessRange): InteractionResult {
            // A controller without a network id cannot pair a card yet.
            val anchor = controller.networkId ?: return InteractionResult.FAIL
            // Setting CUSTOM_DATA replaces the whole component, so any other custom data on the
            // card is dropped.
            context.itemInHand.set(DataComponents.CUSTOM_DATA, CustomData.of(WirelessSockets.Link(range, anchor, context.level.dimension().location().toString()).write()))
            context.player?.displayClientMessage(Component.translatable("gui.nexus_storage.wireless.paired"), true)
            return InteractionResult.CONSUME
        }

        /** The link a card is paired to, or null for an unpaired card. */
        fun link(stack: ItemStack): WirelessSockets.Link? =
            stack.get(DataComponents.CUSTOM_DATA)?.copyTag()?.takeIf { it.hasUUID("anchor") }?.let(WirelessSockets.Link::read)

        /** The card a link was installed from, paired as it was. */
        fun card(link: WirelessSockets.Link): ItemStack = ItemStack(NexusItems.wirelessCards.getValue(link.range).get()).apply {
            set(DataComponents.CUSTOM_DATA, CustomData.of(link.write()))
        }
    }
}

package dev.caltalin.infrastructure.wireless

import dev.caltalin.domain.network.WirelessRange
import dev.caltalin.infrastructure.block.NetworkControllerBlockEntity
import net.minecraft.core.component.DataComponents
import net.minecraft.network.chat.Component
import net.minecraft.world.InteractionResult
import net.minecraft.world.item.Item
import net.minecraft.world.item.component.CustomData
import net.minecraft.world.item.context.UseOnContext

/** A terminal carried in the inventory; used on a controller it is paired to that controller's network, which it reaches wirelessly. */
class PortableTerminalItem(properties: Item.Properties) : Item(properties) {
    override fun useOn(context: UseOnContext): InteractionResult {
        val level = context.level
        val controller = level.getBlockEntity(context.clickedPos) as? NetworkControllerBlockEntity ?: return InteractionResult.PASS
        if (level.isClientSide) return InteractionResult.SUCCESS
        val anchor = controller.networkId ?: return InteractionResult.FAIL
        context.itemInHand.set(DataComponents.CUSTOM_DATA, CustomData.of(WirelessSockets.Link(RANGE, anchor, level.dimension().location().toString()).write()))
        context.player?.displayClientMessage(Component.translatable("gui.nexus_storage.wireless.paired"), true)
        return InteractionResult.CONSUME
    }

    companion object {
        /** How far a portable terminal reaches its network. */
        val RANGE = WirelessRange.LOCAL
    }
}

package dev.caltalin.infrastructure.block

import dev.caltalin.infrastructure.network.NetworkAdmission
import net.minecraft.world.item.BlockItem
import net.minecraft.world.item.Item
import net.minecraft.world.item.context.BlockPlaceContext
import net.minecraft.world.level.block.state.BlockState

/** The item of a node block: a placement that would join networks is refused (NetworkAdmission). */
class NetworkBlockItem(block: NexusNodeBlock, properties: Item.Properties) : BlockItem(block, properties) {
    /**
     * Returning null refuses the placement. The admission check is told whether the block is a
     * controller.
     */
    override fun getPlacementState(context: BlockPlaceContext): BlockState? =
        super.getPlacementState(context)?.takeIf { NetworkAdmission.permits(context, it, block is NetworkControllerBlock) }
}

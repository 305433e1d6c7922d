/*
 * A portable storage block with the ENERGY node role whose placed block entity is an
 * EnergyCoreBlockEntity, which holds the linked energy record.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.domain.network.NodeRole
import net.minecraft.core.BlockPos
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState

class EnergyCoreBlock(properties: BlockBehaviour.Properties) : PortableStorageBlock(NodeRole.ENERGY, properties) {
    override fun newBlockEntity(position: BlockPos, state: net.minecraft.world.level.block.state.BlockState) =
        EnergyCoreBlockEntity(position, state)
}

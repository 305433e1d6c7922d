/*
 * Registers the storage core as a portable storage block with the STORAGE node role, making a
 * StorageCoreBlockEntity for each placed block.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.domain.network.NodeRole

import net.minecraft.core.BlockPos
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState

/** Block entry point for a network storage core. */
internal class StorageCoreBlock(properties: BlockBehaviour.Properties) : PortableStorageBlock(NodeRole.STORAGE, properties) {
    override fun newBlockEntity(position: BlockPos, state: BlockState) = StorageCoreBlockEntity(position, state)
}

package dev.caltalin.infrastructure.block

import dev.caltalin.domain.network.NodeRole
import net.minecraft.core.BlockPos
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.storage.loot.LootParams
import net.minecraft.world.level.storage.loot.parameters.LootContextParams

/**
 * A node whose record travels with its item: breaking it releases the record, and the dropped
 * item keeps its id when the record holds something, so it can be placed elsewhere.
 */
abstract class PortableStorageBlock(role: NodeRole, properties: BlockBehaviour.Properties) : NexusNodeBlock(role, properties) {
    override fun onRemove(state: BlockState, level: Level, position: BlockPos, next: BlockState, moving: Boolean) {
        // Only a real block change releases the record; state changes in place keep it.
        if (!level.isClientSide && state.block != next.block) (level.getBlockEntity(position) as? ReferencedStorageBlockEntity<*>)?.releaseRecord()
        super.onRemove(state, level, position, next, moving)
    }

    override fun getDrops(state: BlockState, params: LootParams.Builder): List<ItemStack> {
        val drops = super.getDrops(state, params)
        // Without a block entity in the loot context the drops are left unchanged.
        val entity = params.getOptionalParameter(LootContextParams.BLOCK_ENTITY) as? ReferencedStorageBlockEntity<*> ?: return drops
        // Only stacks of this block's own item get the reference; other drops are untouched.
        drops.filter { it.item == asItem() }.forEach(entity::keepReference)
        return drops
    }
}

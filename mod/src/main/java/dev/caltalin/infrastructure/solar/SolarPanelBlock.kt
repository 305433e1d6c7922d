/*
 * Keeps SolarStructures' list of loaded panels in step as panels are placed and removed on the
 * server. Each panel gets a block entity so its chunk finds it again on load.
 */
package dev.caltalin.infrastructure.solar

import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.EntityBlock
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState

/** A solar structure of one block: SolarStructures learns of it when it is placed and removed. */
class SolarPanelBlock(properties: BlockBehaviour.Properties) : Block(properties), EntityBlock {
    override fun newBlockEntity(position: BlockPos, state: BlockState) = SolarPanelBlockEntity(position, state)

    override fun onPlace(state: BlockState, level: Level, position: BlockPos, previous: BlockState, moving: Boolean) {
        // Skipped when the block already was this one, so a state change alone does not register
        // it again.
        if (level is ServerLevel && previous.block != this) SolarStructures.placed(level, position)
    }

    override fun onRemove(state: BlockState, level: Level, position: BlockPos, next: BlockState, moving: Boolean) {
        if (level is ServerLevel && next.block != this) SolarStructures.removed(level, position)
        // Runs after the removal from SolarStructures, so the block entity is still removed as
        // usual.
        super.onRemove(state, level, position, next, moving)
    }
}

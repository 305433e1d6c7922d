/** Stand-in for NeoForge 21.1's IBlockCapabilityProvider: answers a capability for a block. */
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

@FunctionalInterface
public interface IBlockCapabilityProvider<T, C> {
    T getCapability(Level level, BlockPos position, BlockState state, BlockEntity entity, C context);
}

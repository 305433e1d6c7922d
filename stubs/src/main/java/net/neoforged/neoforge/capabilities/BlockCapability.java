/** Stand-in for NeoForge 21.1's BlockCapability: a capability of blocks, answered by the providers registered for it. */
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockCapability<T, C> {
    private final Map<Block, List<IBlockCapabilityProvider<T, C>>> providers = new HashMap<>();

    private BlockCapability() {
    }

    /**
     * Name and type are ignored and each call gives a new capability, while NeoForge returns the
     * one registered under that name.
     */
    public static <T> BlockCapability<T, Direction> createSided(ResourceLocation name, Class<T> type) { return new BlockCapability<>(); }

    void register(Block block, IBlockCapabilityProvider<T, C> provider) {
        providers.computeIfAbsent(block, missing -> new ArrayList<>()).add(provider);
    }

    boolean hasProvider(Block block) { return providers.containsKey(block); }

    /** The first non-null answer of the providers registered for the block at the position; null in unloaded chunks. */
    public T getCapability(Level level, BlockPos position, BlockState state, BlockEntity entity, C context) {
        if (!level.hasChunkAt(position)) return null;
        BlockState current = state != null ? state : level.getBlockState(position);
        BlockEntity currentEntity = entity != null ? entity : level.getBlockEntity(position);
        for (IBlockCapabilityProvider<T, C> provider : providers.getOrDefault(current.getBlock(), List.of())) {
            T found = provider.getCapability(level, position, current, currentEntity, context);
            if (found != null) return found;
        }
        return null;
    }
}

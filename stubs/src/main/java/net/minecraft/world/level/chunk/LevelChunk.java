/** Stand-in for Minecraft 1.21.1's LevelChunk: the block states and block entities of one chunk, changed as the game changes them (onRemove, onPlace, entity creation). */
package net.minecraft.world.level.chunk;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk extends ChunkAccess {
    private final Level level;
    private final ChunkPos pos;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<BlockPos, CompoundTag> savedBlockEntities = new LinkedHashMap<>();
    private boolean loaded = true;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public Level getLevel() { return level; }

    public ChunkPos getPos() { return pos; }

    public BlockState getBlockState(BlockPos position) { return states.getOrDefault(position, Blocks.AIR.defaultBlockState()); }

    public Map<BlockPos, BlockState> getBlockStates() { return Collections.unmodifiableMap(states); }

    public Map<BlockPos, BlockEntity> getBlockEntities() { return Collections.unmodifiableMap(blockEntities); }

    public BlockEntity getBlockEntity(BlockPos position) { return blockEntities.get(position); }

    /** Sets the state and runs the old state's onRemove and the new one's onPlace; returns the old state, or null when nothing changed. */
    public BlockState setBlockState(BlockPos position, BlockState state, boolean moving) {
        BlockState previous = getBlockState(position);
        if (previous == state) return null;
        put(position, state);
        if (!level.isClientSide()) previous.onRemove(level, position, state, moving);
        else if (!previous.is(state.getBlock()) && previous.hasBlockEntity()) removeBlockEntity(position);
        if (!getBlockState(position).is(state.getBlock())) return null;
        if (!level.isClientSide()) state.onPlace(level, position, previous, moving);
        if (state.hasBlockEntity() && getBlockState(position) == state) {
            BlockEntity entity = blockEntities.get(position);
            if (entity != null && !entity.getType().isValid(state)) {
                removeBlockEntity(position);
                entity = null;
            }
            if (entity == null) {
                entity = ((EntityBlock) state.getBlock()).newBlockEntity(position, state);
                if (entity != null) addAndRegisterBlockEntity(entity);
            } else {
                entity.setBlockState(state);
                level.updateBlockEntityTicker(entity);
            }
        }
        return previous;
    }

    private void put(BlockPos position, BlockState state) {
        if (state.isAir()) states.remove(position); else states.put(position, state);
    }

    public void addAndRegisterBlockEntity(BlockEntity entity) {
        setBlockEntity(entity);
        if (loaded) {
            level.addFreshBlockEntity(entity);
            level.updateBlockEntityTicker(entity);
        }
    }

    public void setBlockEntity(BlockEntity entity) {
        // The game's LevelChunk stores the entity only when the block state at its position has a
        // block entity, but this stub stores it whatever the state.
        entity.setLevel(level);
        entity.clearRemoved();
        BlockEntity previous = blockEntities.put(entity.getBlockPos(), entity);
        if (previous != null && previous != entity) previous.setRemoved();
    }

    public void removeBlockEntity(BlockPos position) {
        BlockEntity entity = blockEntities.remove(position);
        if (entity != null) {
            entity.setRemoved();
            level.updateBlockEntityTicker(entity);
        }
    }

    /** Saves every block entity and drops them, as unloading a chunk does; the states stay. */
    public void unload() {
        blockEntities.values().forEach(BlockEntity::onChunkUnloaded);
        savedBlockEntities.clear();
        blockEntities.forEach((position, entity) -> savedBlockEntities.put(position, entity.saveWithFullMetadata(level.registryAccess())));
        blockEntities.values().forEach(entity -> {
            entity.setRemoved();
            level.updateBlockEntityTicker(entity);
        });
        blockEntities.clear();
        loaded = false;
    }

    /** Makes new block entities from what unload saved, as loading a chunk from disk does. */
    public void load() {
        loaded = true;
        savedBlockEntities.forEach((position, tag) -> {
            BlockEntity entity = BlockEntity.loadStatic(position, getBlockState(position), tag, level.registryAccess());
            if (entity != null) addAndRegisterBlockEntity(entity);
        });
        savedBlockEntities.clear();
    }

    /** Changes a state without any callbacks, as a chunk read from a different save would hold it. */
    public void setBlockStateDirectly(BlockPos position, BlockState state) {
        put(position, state);
        if (!state.hasBlockEntity()) savedBlockEntities.remove(position);
    }
}

/** Stand-in for Minecraft 1.21.1's ChunkSerializer: a chunk as saved, here its position, its block states (block id and index among the block's states) and its block entities. */
package net.minecraft.world.level.chunk.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;

public final class ChunkSerializer {
    private ChunkSerializer() {
    }

    public static CompoundTag write(ServerLevel level, ChunkAccess chunk) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("xPos", chunk.getPos().x);
        tag.putInt("zPos", chunk.getPos().z);
        ListTag entities = new ListTag();
        chunk.getBlockEntities().values().forEach(entity -> entities.add(entity.saveWithFullMetadata(level.registryAccess())));
        tag.put("block_entities", entities);
        // Minecraft saves blocks per section as paletted block_states, but this stub writes one
        // entry per position, and only when the chunk is a LevelChunk.
        ListTag states = new ListTag();
        if (chunk instanceof LevelChunk loaded) loaded.getBlockStates().forEach((position, state) -> {
            CompoundTag entry = new CompoundTag();
            entry.putLong("pos", position.asLong());
            entry.putString("block", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
            entry.putInt("state", state.getBlock().getStateDefinition().getPossibleStates().indexOf(state));
            states.add(entry);
        });
        tag.put("states", states);
        return tag;
    }

    /** Puts a saved chunk's block states and block entities back into the level, as loading it from disk does. */
    public static void read(ServerLevel level, CompoundTag tag) {
        // Minecraft's read builds a new chunk from the tag; this stub writes into the chunk the
        // level already has at xPos and zPos.
        LevelChunk chunk = level.getChunk(tag.getInt("xPos"), tag.getInt("zPos"));
        tag.getList("states", 10).forEach(entry -> {
            CompoundTag state = (CompoundTag) entry;
            chunk.setBlockStateDirectly(BlockPos.of(state.getLong("pos")),
                BuiltInRegistries.BLOCK.get(ResourceLocation.parse(state.getString("block"))).getStateDefinition().getPossibleStates().get(state.getInt("state")));
        });
        tag.getList("block_entities", 10).forEach(entry -> {
            CompoundTag saved = (CompoundTag) entry;
            BlockPos position = new BlockPos(saved.getInt("x"), saved.getInt("y"), saved.getInt("z"));
            BlockEntity entity = BlockEntity.loadStatic(position, chunk.getBlockState(position), saved, level.registryAccess());
            if (entity != null) chunk.addAndRegisterBlockEntity(entity);
        });
    }
}

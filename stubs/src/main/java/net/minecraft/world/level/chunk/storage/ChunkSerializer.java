/** Stand-in for Minecraft 1.21.1's ChunkSerializer: a chunk as saved, here its position and its block entities. */
package net.minecraft.world.level.chunk.storage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkAccess;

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
        return tag;
    }
}

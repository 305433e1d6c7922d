/** Stand-in for Minecraft 1.21.1's ServerChunkCache: answers which chunks are loaded and holds the level's saved data. */
package net.minecraft.server.level;

import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerChunkCache {
    private final ServerLevel level;
    private final DimensionDataStorage dataStorage;
    public final ChunkMap chunkMap;

    public ServerChunkCache(ServerLevel level, DimensionDataStorage dataStorage) {
        this.level = level;
        this.dataStorage = dataStorage;
        this.chunkMap = new ChunkMap(level);
    }

    public boolean hasChunk(int chunkX, int chunkZ) { return level.hasChunk(chunkX, chunkZ); }

    public DimensionDataStorage getDataStorage() { return dataStorage; }
}

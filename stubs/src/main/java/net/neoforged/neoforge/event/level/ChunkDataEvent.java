/** Stand-in for NeoForge 21.1's ChunkDataEvent: Save is posted with the tag a chunk is about to be written as. */
package net.neoforged.neoforge.event.level;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.neoforged.bus.api.Event;

public abstract class ChunkDataEvent extends Event {
    private final ChunkAccess chunk;
    private final CompoundTag data;

    protected ChunkDataEvent(ChunkAccess chunk, CompoundTag data) {
        this.chunk = chunk;
        this.data = data;
    }

    public ChunkAccess getChunk() { return chunk; }

    public CompoundTag getData() { return data; }

    public static class Save extends ChunkDataEvent {
        private final LevelAccessor level;

        public Save(ChunkAccess chunk, LevelAccessor level, CompoundTag data) {
            super(chunk, data);
            this.level = level;
        }

        public LevelAccessor getLevel() { return level; }
    }
}

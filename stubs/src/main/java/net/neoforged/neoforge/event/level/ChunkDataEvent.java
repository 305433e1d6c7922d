/** Stand-in for NeoForge 21.1's ChunkDataEvent: Save is posted with the tag a chunk is about to be written as. */
package net.neoforged.neoforge.event.level;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.neoforged.bus.api.Event;

public abstract class ChunkDataEvent extends Event {
    public static class Save extends ChunkDataEvent {
        /**
         * All arguments are dropped here; NeoForge's Save keeps the tag for getData.
         */
        public Save(ChunkAccess chunk, LevelAccessor level, CompoundTag data) {
        }
    }
}

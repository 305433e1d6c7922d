/** Stand-in for Minecraft 1.21.1's ChunkMap as chunk storage: each chunk's saved tag in its own file under the level's region folder, written at once. */
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public class ChunkMap {
    private final ServerLevel level;

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }

    private Path file(ChunkPos position) {
        Path root = level.getServer().getWorldPath(LevelResource.ROOT);
        Path folder = level.dimension() == Level.OVERWORLD ? root : root.resolve("dimensions").resolve(level.dimension().location().getNamespace()).resolve(level.dimension().location().getPath());
        // Minecraft packs 32×32 chunks into each region .mca file, written later by a worker; here
        // each chunk is its own file, so the game cannot read these.
        return folder.resolve("region").resolve("c." + position.x + "." + position.z + ".nbt");
    }

    public CompletableFuture<Void> write(ChunkPos position, CompoundTag tag) {
        try {
            Files.createDirectories(file(position).getParent());
            NbtIo.writeCompressed(tag, file(position));
            return CompletableFuture.completedFuture(null);
        } catch (IOException exception) {
            return CompletableFuture.failedFuture(exception);
        }
    }

    public CompletableFuture<Optional<CompoundTag>> read(ChunkPos position) {
        try {
            Path file = file(position);
            return CompletableFuture.completedFuture(Files.exists(file) ? Optional.of(NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap())) : Optional.empty());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** Reads every chunk saved in the level's region folder back into the level, as a world's start loads its chunks. */
    public void loadSaved() {
        Path folder = file(new ChunkPos(0, 0)).getParent();
        if (!Files.isDirectory(folder)) return;
        try (var files = Files.list(folder)) {
            for (Path file : files.toList()) net.minecraft.world.level.chunk.storage.ChunkSerializer.read(level, NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** Writes every loaded chunk, as the server does when it saves or stops. */
    public void saveAllChunks() {
        level.loadedChunks().forEach(chunk -> write(chunk.getPos(), net.minecraft.world.level.chunk.storage.ChunkSerializer.write(level, chunk)).join());
    }

    /** Writes are made at once, so nothing waits here. */
    public void flushWorker() {
    }
}

/** Stand-in for Minecraft 1.21.1's DimensionDataStorage: saved data by name, read from and written to <folder>/<name>.dat. */
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Path folder;
    private final HolderLookup.Provider registries;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path folder, HolderLookup.Provider registries) {
        this.folder = folder;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data != null) return data;
        T created = factory.constructor().get();
        cache.put(name, created);
        return created;
    }

    /** The cached data, else the file's, else null. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData cached = cache.get(name);
        if (cached != null) return (T) cached;
        Path file = folder.resolve(name + ".dat");
        // A missing file is not cached here, so each call checks the disk again, while Minecraft
        // caches the miss as null.
        if (!Files.exists(file)) return null;
        try {
            T read = factory.deserializer().apply(NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).getCompound("data"), registries);
            cache.put(name, read);
            return read;
        } catch (IOException e) {
            // A file that fails to read throws here, where Minecraft logs the error and returns
            // null.
            throw new UncheckedIOException(e);
        }
    }

    public void save() {
        cache.forEach((name, data) -> data.save(new File(folder.toFile(), name + ".dat"), registries));
    }
}

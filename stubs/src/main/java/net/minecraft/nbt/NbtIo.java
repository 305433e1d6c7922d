/** Stand-in for Minecraft 1.21.1's NbtIo: gzip-compressed binary NBT files, written whole and read back. */
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {
    }

    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        try (DataOutputStream output = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(path))))) {
            output.writeByte(Tag.TAG_COMPOUND);
            output.writeUTF("");
            write(tag, output);
        }
    }

    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        // The accounter is ignored here, while the game counts bytes read against its quota and
        // limits nesting depth.
        try (DataInputStream input = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(path))))) {
            if (input.readByte() != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag");
            input.readUTF();
            return (CompoundTag) read(Tag.TAG_COMPOUND, input);
        }
    }

    /** A compound's entries as the binary format writes them, without a root name. */
    public static void write(CompoundTag tag, DataOutput output) throws IOException {
        // The game's write puts the type byte and an empty name first, and its read expects them,
        // so this stub's bytes and the game's are not interchangeable.
        write((Tag) tag, output);
    }

    public static CompoundTag read(DataInput input) throws IOException {
        return (CompoundTag) read(Tag.TAG_COMPOUND, input);
    }

    private static void write(Tag tag, DataOutput output) throws IOException {
        switch (tag.getId()) {
            case Tag.TAG_BYTE -> output.writeByte(((ByteTag) tag).getAsByte());
            case Tag.TAG_INT -> output.writeInt(((IntTag) tag).getAsInt());
            case Tag.TAG_LONG -> output.writeLong(((LongTag) tag).getAsLong());
            case Tag.TAG_STRING -> output.writeUTF(tag.getAsString());
            case Tag.TAG_INT_ARRAY -> {
                int[] values = ((IntArrayTag) tag).getAsIntArray();
                output.writeInt(values.length);
                for (int value : values) output.writeInt(value);
            }
            case Tag.TAG_LIST -> {
                ListTag list = (ListTag) tag;
                output.writeByte(list.getElementType());
                output.writeInt(list.size());
                for (Tag element : list) write(element, output);
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag compound = (CompoundTag) tag;
                for (String key : compound.getAllKeys()) {
                    Tag value = compound.get(key);
                    output.writeByte(value.getId());
                    output.writeUTF(key);
                    write(value, output);
                }
                output.writeByte(Tag.TAG_END);
            }
            // Short, float, double, byte array and long array tags fail here, while the game
            // handles every type.
            default -> throw new IOException("Unsupported tag type " + tag.getId());
        }
    }

    private static Tag read(byte type, DataInput input) throws IOException {
        return switch (type) {
            case Tag.TAG_BYTE -> ByteTag.valueOf(input.readByte());
            case Tag.TAG_INT -> IntTag.valueOf(input.readInt());
            case Tag.TAG_LONG -> LongTag.valueOf(input.readLong());
            case Tag.TAG_STRING -> StringTag.valueOf(input.readUTF());
            case Tag.TAG_INT_ARRAY -> {
                int[] values = new int[input.readInt()];
                for (int i = 0; i < values.length; i++) values[i] = input.readInt();
                yield new IntArrayTag(values);
            }
            case Tag.TAG_LIST -> {
                byte elementType = input.readByte();
                int size = input.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) list.add(read(elementType, input));
                yield list;
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag compound = new CompoundTag();
                byte entryType;
                while ((entryType = input.readByte()) != Tag.TAG_END) {
                    String key = input.readUTF();
                    compound.put(key, read(entryType, input));
                }
                yield compound;
            }
            default -> throw new IOException("Unsupported tag type " + type);
        };
    }
}

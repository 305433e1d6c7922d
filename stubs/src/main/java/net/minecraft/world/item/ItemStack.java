/** Stand-in for Minecraft 1.21.1's ItemStack: an item and a count; empty when the item is air or the count is not positive. */
package net.minecraft.world.item;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.capabilities.ItemCapability;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
    /** A non-empty stack as its saved tag (id, count, components). */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of(
        (buffer, stack) -> writeTag(buffer, (CompoundTag) stack.save(buffer.registryAccess())),
        buffer -> parse(buffer.registryAccess(), readTag(buffer)).orElseThrow());
    /** Any stack; an empty one is a single false flag. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
        (buffer, stack) -> { buffer.writeBoolean(!stack.isEmpty()); if (!stack.isEmpty()) STREAM_CODEC.encode(buffer, stack); },
        buffer -> buffer.readBoolean() ? STREAM_CODEC.decode(buffer) : EMPTY);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public ItemStack(ItemLike item) {
        this(item.asItem(), 1);
    }

    public boolean isEmpty() {
        return this == EMPTY || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public ItemStack copy() {
        return copyWithCount(count);
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    public boolean is(Item item) { return getItem() == item; }

    public void shrink(int amount) { setCount(count - amount); }

    public void grow(int amount) { setCount(count + amount); }

    /**
     * The game reads the stack's max stack size component, so a size set on the stack counts
     * there; this stub always uses the item's default.
     */
    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    /**
     * Only components set on this stack are seen here, unlike the game, where a stack also reports
     * its item's default components.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }

    @SuppressWarnings("unchecked")
    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        Object value = components.get(type);
        return value == null ? fallback : (T) value;
    }

    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }

    /** Sets or, with null, removes the value; returns the previous one. */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        if (this == EMPTY) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) { return (T) components.remove(type); }

    public static boolean isSameItem(ItemStack first, ItemStack second) { return first.getItem() == second.getItem(); }

    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        return first.getItem() == second.getItem() && (first.isEmpty() && second.isEmpty() || first.components.equals(second.components));
    }

    public static boolean matches(ItemStack first, ItemStack second) {
        return first.getCount() == second.getCount() && isSameItemSameComponents(first, second);
    }

    /** The saved form: the item's id, the count and the components (each saved by its type). */
    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        CompoundTag saved = new CompoundTag();
        components.forEach((type, value) -> saved.put(type.toString(), type.write(value)));
        if (!saved.isEmpty()) tag.put("components", saved);
        return tag;
    }

    /** The stack a saved tag describes; empty when its item is unknown. */
    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag saved) {
        CompoundTag tag = (CompoundTag) saved;
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(tag.getString("id")));
        if (item == null || item == Items.AIR) return Optional.empty();
        ItemStack stack = new ItemStack(item, tag.contains("count") ? tag.getInt("count") : 1);
        CompoundTag components = tag.getCompound("components");
        for (String name : components.getAllKeys()) stack.components.put(DataComponentType.byName(name), DataComponentType.byName(name).read(components.getCompound(name)));
        return Optional.of(stack);
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    /** NeoForge's item capabilities: the provider registered for this stack's item answers. */
    public <T> T getCapability(ItemCapability<T, Void> capability) { return capability.getCapability(this, null); }

    /**
     * These stub codecs send a length-prefixed NBT tag, the optional one after a boolean, while
     * the game sends the count as a varint (0 for an empty stack), then the item id and component
     * patch.
     */
    private static void writeTag(RegistryFriendlyByteBuf buffer, CompoundTag tag) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            NbtIo.write(tag, new DataOutputStream(bytes));
            buffer.writeVarInt(bytes.size());
            buffer.writeBytes(bytes.toByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static CompoundTag readTag(RegistryFriendlyByteBuf buffer) {
        byte[] bytes = new byte[buffer.readVarInt()];
        buffer.readBytes(bytes);
        try {
            return NbtIo.read(new DataInputStream(new ByteArrayInputStream(bytes)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * No adventure-mode check and no use statistic here, unlike the game; the call goes straight
     * to the item.
     */
    public InteractionResult useOn(UseOnContext context) { return getItem().useOn(context); }

    public Component getHoverName() {
        // A custom name component is ignored here, unlike the game, which shows it in place of the
        // item's name.
        return Component.translatable(getItem().getDescriptionId());
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem().getDescriptionId();
    }
}

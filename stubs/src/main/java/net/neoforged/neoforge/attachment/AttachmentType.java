/** Stand-in for NeoForge 21.1's AttachmentType: the default value of an attachment and how it is saved, if it is. */
package net.neoforged.neoforge.attachment;

import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class AttachmentType<T> {
    private final Function<IAttachmentHolder, T> defaultValue;
    private final IAttachmentSerializer<?, T> serializer;

    private AttachmentType(Function<IAttachmentHolder, T> defaultValue, IAttachmentSerializer<?, T> serializer) {
        this.defaultValue = defaultValue;
        this.serializer = serializer;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValue) { return new Builder<>(holder -> defaultValue.get()); }

    public static <T> Builder<T> builder(Function<IAttachmentHolder, T> defaultValue) { return new Builder<>(defaultValue); }

    T create(IAttachmentHolder holder) { return defaultValue.apply(holder); }

    IAttachmentSerializer<?, T> serializer() { return serializer; }

    static ResourceLocation idOf(AttachmentType<?> type) {
        ResourceLocation id = BuiltInRegistries.registry(NeoForgeRegistries.Keys.ATTACHMENT_TYPES).getKey(type);
        if (id == null) throw new IllegalStateException("Saving an attachment type that is not registered");
        return id;
    }

    static AttachmentType<?> byId(ResourceLocation id) {
        return BuiltInRegistries.registry(NeoForgeRegistries.Keys.ATTACHMENT_TYPES).get(id);
    }

    public static final class Builder<T> {
        private final Function<IAttachmentHolder, T> defaultValue;
        private IAttachmentSerializer<?, T> serializer;

        private Builder(Function<IAttachmentHolder, T> defaultValue) {
            this.defaultValue = defaultValue;
        }

        public <S extends net.minecraft.nbt.Tag> Builder<T> serialize(IAttachmentSerializer<S, T> serializer) {
            this.serializer = serializer;
            return this;
        }

        public AttachmentType<T> build() { return new AttachmentType<>(defaultValue, serializer); }
    }
}

/** Stand-in for NeoForge 21.1's IAttachmentHolder: an object (level, entity, block entity) that carries data attachments. */
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

public interface IAttachmentHolder {
    boolean hasData(AttachmentType<?> type);

    /** The attachment, created from the type's default when absent. */
    <T> T getData(AttachmentType<T> type);

    <T> T setData(AttachmentType<T> type, T data);

    default <T> T getData(Supplier<AttachmentType<T>> type) { return getData(type.get()); }

    default <T> T setData(Supplier<AttachmentType<T>> type, T data) { return setData(type.get(), data); }

    default boolean hasData(Supplier<? extends AttachmentType<?>> type) { return hasData(type.get()); }
}

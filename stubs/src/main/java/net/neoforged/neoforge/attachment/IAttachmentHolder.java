/** Stand-in for NeoForge 21.1's IAttachmentHolder: an object (level, entity) that carries data attachments. */
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

public interface IAttachmentHolder {
    /** The attachment, created from the type's default when absent. */
    <T> T getData(AttachmentType<T> type);

    default <T> T getData(Supplier<AttachmentType<T>> type) { return getData(type.get()); }
}

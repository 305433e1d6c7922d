/*
 * Encodes a terminal's view as one custom payload whose encoder writes the fields in constructor
 * order. The decoder reads them back in that same order, so a field added to one lambda must go at
 * the same place in the other. Grid rows go through writeRow and readRow, while panel rows are
 * written inline and technology stages write and read themselves. Lists use putList and takeList,
 * and optional values use putNullable and takeNullable.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.infrastructure.menu.TerminalLayout
import java.util.UUID
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation
import net.neoforged.neoforge.fluids.FluidStack

/**
 * The terminal's view, sent to its client copy: the storage it reaches (status, capacity and use
 * for the filter's type, cores), the scroll window, the query and error, the grid and panel rows
 * that changed since revision - 1 (all of them when replace), the mode and its settings, and
 * counts for the sidebar.
 */
data class TerminalUpdatePayload(
    val menuId: Int,
    val session: UUID,
    val revision: Long,
    val replace: Boolean,
    val status: StorageStatus,
    val capacity: Long,
    val used: Long,
    val cores: Int,
    val scrollRow: Int,
    val totalRows: Int,
    val query: String,
    val error: String,
    val rows: List<TerminalRow>,
    val mode: TerminalMode,
    val activeJobs: Int,
    val filter: TerminalResourceFilter,
    val panelRows: List<TerminalPanelRow>,
    val machines: Int,
    val problems: Int,
    val sort: TerminalSort,
    val jobFilter: TerminalJobFilter,
    val indexing: Boolean,
    val technology: List<TechnologyStageReadout>,
) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<TerminalUpdatePayload> = TYPE

    companion object {
        /**
         * The channel id nexus_storage:terminal_update, which type() returns for every instance.
         */
        val TYPE = CustomPacketPayload.Type<TerminalUpdatePayload>(ResourceLocation.fromNamespaceAndPath("nexus_storage", "terminal_update"))

        val CODEC: StreamCodec<RegistryFriendlyByteBuf, TerminalUpdatePayload> = StreamCodec.of({ buffer, value ->
            buffer.writeVarInt(value.menuId); buffer.writeUUID(value.session); buffer.writeLong(value.revision)
            buffer.writeBoolean(value.replace); buffer.writeEnum(value.status); buffer.writeLong(value.capacity); buffer.writeLong(value.used)
            buffer.writeVarInt(value.cores); buffer.writeVarInt(value.scrollRow); buffer.writeVarInt(value.totalRows)
            // Both strings have the same caps on write and read: the query at
            // TerminalLayout.maxQueryLength and the error at 64. A longer string makes writeUtf
            // fail instead of being cut.
            buffer.writeUtf(value.query, TerminalLayout.maxQueryLength); buffer.writeUtf(value.error, 64)
            buffer.putList(value.rows) { writeRow(this, it) }
            buffer.writeEnum(value.mode); buffer.writeVarInt(value.activeJobs); buffer.writeEnum(value.filter)
            // A panel row is its index, its title and summary components, its item, an optional
            // identity behind a presence flag, and then its active and parallelism counts. The
            // reader passes them to the TerminalPanelRow constructor in that order.
            buffer.putList(value.panelRows) { row ->
                writeVarInt(row.index); putComponent(row.title); putComponent(row.summary); putStack(row.item)
                putNullable(row.identity) { writeUUID(it) }; writeVarInt(row.active); writeVarInt(row.parallelism)
            }
            buffer.writeVarInt(value.machines); buffer.writeVarInt(value.problems); buffer.writeEnum(value.sort)
            buffer.writeEnum(value.jobFilter); buffer.writeBoolean(value.indexing)
            // Technology stages come last, and TechnologyStageReadout.read mirrors each stage's
            // write.
            buffer.putList(value.technology) { it.write(this) }
        }, { buffer ->
            TerminalUpdatePayload(
                buffer.readVarInt(), buffer.readUUID(), buffer.readLong(), buffer.readBoolean(),
                buffer.readEnum(StorageStatus::class.java), buffer.readLong(), buffer.readLong(),
                buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(), buffer.readUtf(TerminalLayout.maxQueryLength), buffer.readUtf(64),
                buffer.takeList { readRow(this) },
                buffer.readEnum(TerminalMode::class.java), buffer.readVarInt(), buffer.readEnum(TerminalResourceFilter::class.java),
                buffer.takeList { TerminalPanelRow(readVarInt(), takeComponent(), takeComponent(), takeStack(), takeNullable { readUUID() }, readVarInt(), readVarInt()) },
                buffer.readVarInt(), buffer.readVarInt(), buffer.readEnum(TerminalSort::class.java),
                buffer.readEnum(TerminalJobFilter::class.java), buffer.readBoolean(),
                buffer.takeList { TechnologyStageReadout.read(this) },
            )
        })

        /** A row's visual readout travels as its key and is projected again on arrival. */
        internal fun writeRow(buffer: RegistryFriendlyByteBuf, row: TerminalRow) {
            buffer.writeVarInt(row.index); buffer.putStack(row.item); buffer.writeLong(row.amount)
            // The job state is capped at 32 on both sides, and readRow uses the same limit.
            buffer.writeBoolean(row.producible); buffer.writeUtf(row.jobState, 32); buffer.putNullable(row.job) { writeUUID(it) }
            // OPTIONAL_STREAM_CODEC also accepts an empty fluid stack, so rows without a fluid
            // still encode.
            FluidStack.OPTIONAL_STREAM_CODEC.encode(buffer, row.fluid); buffer.writeVarInt(row.completed); buffer.writeVarInt(row.total)
            // A row with no visual writes only the absent flag, and readRow then gets a null key.
            TransferFilterPayload.writeKey(buffer, row.visual?.key)
        }

        /**
         * Reads the fields in writeRow's order. The visual is rebuilt by
         * ResourceVisualReadout.project, so it is null when the key is absent or when the
         * extension registry on the reading side has no type for the key's type.
         */
        internal fun readRow(buffer: RegistryFriendlyByteBuf): TerminalRow = TerminalRow(
            buffer.readVarInt(), buffer.takeStack(), buffer.readLong(), buffer.readBoolean(),
            buffer.readUtf(32), buffer.takeNullable { readUUID() }, FluidStack.OPTIONAL_STREAM_CODEC.decode(buffer),
            buffer.readVarInt(), buffer.readVarInt(),
            TransferFilterPayload.readKey(buffer)?.let(ResourceVisualReadout::project),
        )
    }
}

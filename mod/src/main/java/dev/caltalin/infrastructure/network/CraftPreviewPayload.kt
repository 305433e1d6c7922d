package dev.caltalin.infrastructure.network

import dev.caltalin.api.platform.NexusMachineEquipment
import dev.caltalin.domain.job.JobState
import dev.caltalin.infrastructure.menu.TerminalLayout
import java.util.UUID
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.ComponentSerialization
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemStack

/**
 * What a terminal shows in a window of its own: a plan preview (confirmed by its token, unless it is
 * only informational), a part of a plan, the craftable maximum as suggested quantity, a job or a machine.
 */
data class CraftPreviewPayload(
    val menuId: Int, val session: UUID, val token: UUID?, val lines: List<Component>, val suggestedQuantity: Int?,
    val informational: Boolean = true, val job: JobReadout? = null, val machine: MachineReadout? = null, val part: Int = 0,
) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<CraftPreviewPayload> = TYPE

    companion object {
        /**
         * The namespace equals CaltaLinMod.ID, written as a literal.
         */
        val TYPE = CustomPacketPayload.Type<CraftPreviewPayload>(ResourceLocation.fromNamespaceAndPath("nexus_storage", "craft_preview"))

        /**
         * read must take the fields in exactly this order: menuId, session, token, lines,
         * suggestedQuantity, informational, job, machine, part. Each nullable field is a presence
         * flag, followed by its value only when present.
         */
        val CODEC: StreamCodec<RegistryFriendlyByteBuf, CraftPreviewPayload> = StreamCodec.of({ buffer, value ->
            buffer.writeVarInt(value.menuId); buffer.writeUUID(value.session); buffer.putNullable(value.token) { writeUUID(it) }
            buffer.putList(value.lines) { putComponent(it) }; buffer.putNullable(value.suggestedQuantity) { writeVarInt(it) }
            buffer.writeBoolean(value.informational); buffer.putNullable(value.job) { it.write(this) }
            buffer.putNullable(value.machine) { it.write(this) }; buffer.writeVarInt(value.part)
        }, { buffer ->
            CraftPreviewPayload(buffer.readVarInt(), buffer.readUUID(), buffer.takeNullable { readUUID() }, buffer.takeList { takeComponent() },
                buffer.takeNullable { readVarInt() }, buffer.readBoolean(), buffer.takeNullable { JobReadout.read(this) },
                buffer.takeNullable { MachineReadout.read(this) }, buffer.readVarInt())
        })
    }
}

/** A job as its screen shows it: output and amount, state, priority, operations done of all, and its plan. */
data class JobReadout(
    val id: UUID, val output: ItemStack, val amount: Long, val state: JobState, val priority: Int,
    val completed: Long, val total: Long, val plan: List<Component>,
) {
    /**
     * The order mirrors read: id, output, amount, state, priority, completed, total, plan.
     * writeEnum sends the ordinal, so both sides need JobState in the same order.
     */
    fun write(buffer: RegistryFriendlyByteBuf) {
        buffer.writeUUID(id); buffer.putStack(output); buffer.writeLong(amount); buffer.writeEnum(state); buffer.writeVarInt(priority)
        buffer.writeLong(completed); buffer.writeLong(total); buffer.putList(plan) { putComponent(it) }
    }

    companion object {
        fun read(buffer: RegistryFriendlyByteBuf) = JobReadout(buffer.readUUID(), buffer.takeStack(), buffer.readLong(),
            buffer.readEnum(JobState::class.java), buffer.readVarInt(), buffer.readLong(), buffer.readLong(), buffer.takeList { takeComponent() })
    }
}

/**
 * A machine as its screen shows it: what it is and where, its state and operation, its capabilities,
 * upgrades or module, a page of the products its recipes make (for query, from scrollRow), and its
 * settings with the choice each has.
 */
data class MachineReadout(
    val id: UUID, val item: ItemStack, val type: String, val status: Component, val execution: Component, val location: Component,
    val available: Boolean, val operation: DeviceOperation?, val capabilities: List<Component>, val equipment: List<NexusMachineEquipment>,
    val module: ManufacturingModuleReadout?, val hasModule: Boolean, val recipes: Int, val products: List<TerminalRow>, val totalProducts: Int,
    val query: String, val scrollRow: Int, val canConfigure: Boolean, val settings: List<Setting>,
) {
    data class Setting(val id: String, val label: Component, val choices: List<Component>, val selected: Int, val editable: Boolean)

    /**
     * Status, execution and location are written in that order and read back as three
     * takeComponent calls. Equipment goes as stack, then installed, then limit.
     */
    fun write(buffer: RegistryFriendlyByteBuf) {
        buffer.writeUUID(id); buffer.putStack(item); buffer.writeUtf(type); listOf(status, execution, location).forEach { buffer.putComponent(it) }
        buffer.writeBoolean(available); buffer.putNullable(operation) { it.write(this) }; buffer.putList(capabilities) { putComponent(it) }
        buffer.putList(equipment) { putStack(it.item); writeVarInt(it.installed); writeVarInt(it.limit) }
        buffer.putNullable(module) { it.write(this) }; buffer.writeBoolean(hasModule); buffer.writeVarInt(recipes)
        buffer.putList(products) { TerminalUpdatePayload.writeRow(this, it) }; buffer.writeVarInt(totalProducts)
        /**
         * The query is capped at TerminalLayout.maxQueryLength on both sides; writeUtf throws for
         * a longer one, so callers must keep it within that length.
         */
        buffer.writeUtf(query, TerminalLayout.maxQueryLength); buffer.writeVarInt(scrollRow); buffer.writeBoolean(canConfigure)
        buffer.putList(settings) {
            // Setting ids are capped at 64 characters here and in read.
            writeUtf(it.id, 64); putComponent(it.label); putList(it.choices) { choice -> putComponent(choice) }; writeVarInt(it.selected); writeBoolean(it.editable)
        }
    }

    companion object {
        fun read(buffer: RegistryFriendlyByteBuf) = MachineReadout(buffer.readUUID(), buffer.takeStack(), buffer.readUtf(), buffer.takeComponent(),
            buffer.takeComponent(), buffer.takeComponent(), buffer.readBoolean(), buffer.takeNullable { DeviceOperation.read(this) },
            buffer.takeList { takeComponent() }, buffer.takeList { NexusMachineEquipment(takeStack(), readVarInt(), readVarInt()) },
            buffer.takeNullable { ManufacturingModuleReadout.read(this) }, buffer.readBoolean(), buffer.readVarInt(),
            buffer.takeList { TerminalUpdatePayload.readRow(this) }, buffer.readVarInt(), buffer.readUtf(TerminalLayout.maxQueryLength), buffer.readVarInt(), buffer.readBoolean(),
            buffer.takeList { Setting(readUtf(64), takeComponent(), takeList { takeComponent() }, readVarInt(), readBoolean()) })
    }
}

/** What a machine runs now: its output, the ticks it has run of its duration, and its state. */
data class DeviceOperation(val output: ItemStack, val ticks: Long, val duration: Long, val state: JobState) {
    /**
     * Ticks and duration go as full longs, in the order read takes them.
     */
    fun write(buffer: RegistryFriendlyByteBuf) {
        buffer.putStack(output); buffer.writeLong(ticks); buffer.writeLong(duration); buffer.writeEnum(state)
    }

    companion object {
        fun read(buffer: RegistryFriendlyByteBuf) = DeviceOperation(buffer.takeStack(), buffer.readLong(), buffer.readLong(), buffer.readEnum(JobState::class.java))
    }
}

/** An industrial machine's module slot: the module installed (or none), the one it takes, whether the machine is busy, and the machine's token. */
data class ManufacturingModuleReadout(val installed: ItemStack, val expected: ItemStack, val busy: Boolean, val token: UUID?) {
    /** Equal, with the stacks compared by item, components and count. */
    fun same(other: ManufacturingModuleReadout?): Boolean = other != null && busy == other.busy && token == other.token &&
        ItemStack.matches(installed, other.installed) && ItemStack.matches(expected, other.expected)

    /**
     * The token is nullable, so it gets a presence flag; either stack may be empty.
     */
    fun write(buffer: RegistryFriendlyByteBuf) {
        buffer.putStack(installed); buffer.putStack(expected); buffer.writeBoolean(busy); buffer.putNullable(token) { writeUUID(it) }
    }

    companion object {
        fun read(buffer: RegistryFriendlyByteBuf) = ManufacturingModuleReadout(buffer.takeStack(), buffer.takeStack(), buffer.readBoolean(), buffer.takeNullable { readUUID() })
    }
}

/**
 * A technology stage as the terminal shows it: its generation and icon, whether it is reached, its
 * machines and their modules (each there or not), the compute the network has and the stage needs,
 * and the hardware that gives it.
 */
data class TechnologyStageReadout(
    val generation: Int, val icon: ItemStack, val available: Boolean, val machines: List<Entry>, val modules: List<Entry>,
    val availableCompute: Long, val minimumCompute: Long, val hardware: List<ItemStack>,
) {
    data class Entry(val item: ItemStack, val available: Boolean)

    fun write(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarInt(generation); buffer.putStack(icon); buffer.writeBoolean(available)
        /**
         * Machines go first, then modules, each as a stack and an availability flag. read takes
         * two identical lists in the same order, so swapping them here swaps them on the reading
         * side.
         */
        listOf(machines, modules).forEach { entries -> buffer.putList(entries) { putStack(it.item); writeBoolean(it.available) } }
        buffer.writeLong(availableCompute); buffer.writeLong(minimumCompute); buffer.putList(hardware) { putStack(it) }
    }

    companion object {
        fun read(buffer: RegistryFriendlyByteBuf) = TechnologyStageReadout(buffer.readVarInt(), buffer.takeStack(), buffer.readBoolean(),
            buffer.takeList { Entry(takeStack(), readBoolean()) }, buffer.takeList { Entry(takeStack(), readBoolean()) },
            buffer.readLong(), buffer.readLong(), buffer.takeList { takeStack() })
    }
}

/**
 * Components and stacks need the registry-aware buffer, which is why every payload here takes
 * RegistryFriendlyByteBuf.
 */
internal fun RegistryFriendlyByteBuf.putComponent(value: Component) = ComponentSerialization.TRUSTED_STREAM_CODEC.encode(this, value)
internal fun RegistryFriendlyByteBuf.takeComponent(): Component = ComponentSerialization.TRUSTED_STREAM_CODEC.decode(this)
/**
 * OPTIONAL_STREAM_CODEC accepts the empty stack, which the plain ItemStack stream codec rejects,
 * so empty outputs, icons or module slots can be sent.
 */
internal fun RegistryFriendlyByteBuf.putStack(value: ItemStack) = ItemStack.OPTIONAL_STREAM_CODEC.encode(this, value)
internal fun RegistryFriendlyByteBuf.takeStack(): ItemStack = ItemStack.OPTIONAL_STREAM_CODEC.decode(this)

/**
 * A null value is a single false byte; otherwise true is written, then the value. takeNullable
 * reads the flag first.
 */
internal fun <T> RegistryFriendlyByteBuf.putNullable(value: T?, write: RegistryFriendlyByteBuf.(T) -> Unit) {
    writeBoolean(value != null)
    value?.let { write(it) }
}

internal fun <T> RegistryFriendlyByteBuf.takeNullable(read: RegistryFriendlyByteBuf.() -> T): T? = if (readBoolean()) read() else null

/**
 * The size goes first as a VarInt, then each element, so an empty list is a single zero byte.
 */
internal fun <T> RegistryFriendlyByteBuf.putList(values: List<T>, write: RegistryFriendlyByteBuf.(T) -> Unit) {
    writeVarInt(values.size)
    values.forEach { write(it) }
}

/**
 * List throws on a negative size, so a corrupted count fails the decode.
 */
internal fun <T> RegistryFriendlyByteBuf.takeList(read: RegistryFriendlyByteBuf.() -> T): List<T> = List(readVarInt()) { read() }

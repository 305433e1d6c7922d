package dev.caltalin.infrastructure.network

import dev.caltalin.api.platform.NexusMachineEquipment
import dev.caltalin.domain.job.JobState
import java.util.UUID
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.ComponentSerialization
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemStack

/**
 * Placeholders until issue 6 writes previews, machine and job readouts, stages, operations and modules with their codecs.
 * They hold what the terminal screens read: a plan (its token, lines and graph page of pages), a job, a machine.
 */
data class CraftPreviewPayload(
    val menuId: Int, val session: UUID, val plan: UUID?, val lines: List<Component>, val suggestedQuantity: Int?,
    val informational: Boolean = true, val job: JobReadout? = null, val machine: MachineReadout? = null,
    val part: Int = 0, val pages: Int = 1,
) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<CraftPreviewPayload> = TYPE

    companion object {
        val TYPE = CustomPacketPayload.Type<CraftPreviewPayload>(ResourceLocation.fromNamespaceAndPath("nexus_storage", "craft_preview"))

        /** Plans and lines only: jobs and machines cross the wire once issue 6 gives them codecs. */
        val CODEC = StreamCodec.of<RegistryFriendlyByteBuf, CraftPreviewPayload>({ buffer, value ->
            if (value.job != null || value.machine != null) throw NotImplementedError("job and machine readouts on the wire (issue 6)")
            buffer.writeVarInt(value.menuId); buffer.writeUUID(value.session)
            buffer.writeBoolean(value.plan != null); value.plan?.let(buffer::writeUUID)
            buffer.writeVarInt(value.lines.size); value.lines.forEach { ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buffer, it) }
            buffer.writeVarInt(value.suggestedQuantity ?: -1); buffer.writeBoolean(value.informational)
            buffer.writeVarInt(value.part); buffer.writeVarInt(value.pages)
        }, { buffer ->
            CraftPreviewPayload(buffer.readVarInt(), buffer.readUUID(), if (buffer.readBoolean()) buffer.readUUID() else null,
                List(buffer.readVarInt()) { ComponentSerialization.TRUSTED_STREAM_CODEC.decode(buffer) },
                buffer.readVarInt().takeIf { it >= 0 }, buffer.readBoolean(), part = buffer.readVarInt(), pages = buffer.readVarInt())
        })
    }
}

/** A machine setting: its choices, the one chosen, and whether it can be changed now. */
data class MachineSettingReadout(val id: String, val label: Component, val values: List<Component>, val selected: Int, val editable: Boolean)

data class MachineReadout(
    val id: UUID, val item: ItemStack, val type: String, val status: Component, val module: ManufacturingModuleReadout?,
    val hasModule: Boolean = false, val available: Boolean = true, val execution: Component = Component.empty(),
    val location: Component = Component.empty(), val operation: DeviceOperation? = null,
    val capabilities: List<Component> = emptyList(), val equipment: List<NexusMachineEquipment> = emptyList(),
    val recipes: Int = 0, val products: List<TerminalRow> = emptyList(), val totalProducts: Int = products.size,
    val query: String = "", val scrollRow: Int = 0, val canConfigure: Boolean = false,
    val settings: List<MachineSettingReadout> = emptyList(),
)

/** A job as its screen shows it: product, state, priority and progress in operations. */
data class JobReadout(
    val id: UUID, val item: ItemStack, val name: Component, val amount: Long, val state: JobState,
    val priority: Int, val completed: Long, val total: Long, val lines: List<Component> = emptyList(),
)

data class TechnologyRequirement(val item: ItemStack, val available: Boolean)

data class TechnologyStageReadout(
    val generation: Int, val icon: ItemStack, val available: Boolean, val machines: List<TechnologyRequirement>,
    val modules: List<TechnologyRequirement>, val availableCompute: Long, val minimumCompute: Long, val hardware: List<ItemStack>,
) {
    fun write(buffer: RegistryFriendlyByteBuf) {}

    companion object {
        fun read(buffer: RegistryFriendlyByteBuf): TechnologyStageReadout = throw NotImplementedError("technology stages on the wire (issue 6)")
    }
}

data class DeviceOperation(val output: ItemStack, val ticks: Long, val duration: Long, val state: JobState) {
    fun write(buffer: FriendlyByteBuf) {}

    companion object {
        fun read(buffer: FriendlyByteBuf): DeviceOperation = throw NotImplementedError("machine operations on the wire (issue 6)")
    }
}

data class ManufacturingModuleReadout(val installed: ItemStack, val expected: ItemStack, val busy: Boolean, val token: UUID?) {
    fun write(buffer: FriendlyByteBuf) {}
    fun same(other: ManufacturingModuleReadout?): Boolean = other == this

    companion object {
        fun read(buffer: FriendlyByteBuf): ManufacturingModuleReadout = throw NotImplementedError("manufacturing modules on the wire (issue 6)")
    }
}

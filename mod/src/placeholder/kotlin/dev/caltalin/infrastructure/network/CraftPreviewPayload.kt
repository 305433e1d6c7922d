package dev.caltalin.infrastructure.network

import java.util.UUID
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.chat.Component
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemStack

/** Placeholders until issue 6 writes previews, machine and job readouts, stages, operations and modules with their codecs. */
data class CraftPreviewPayload(
    val menuId: Int, val session: UUID, val plan: Any?, val lines: List<Component>, val suggestedQuantity: Int?,
    val informational: Boolean = true, val job: JobReadout? = null, val machine: MachineReadout? = null,
) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<CraftPreviewPayload> = TYPE

    companion object {
        val TYPE = CustomPacketPayload.Type<CraftPreviewPayload>(ResourceLocation.fromNamespaceAndPath("nexus_storage", "craft_preview"))
    }
}

data class MachineReadout(val item: ItemStack, val status: Component, val module: Any?, val hasModule: Boolean)

class JobReadout

class TechnologyStageReadout {
    fun write(buffer: RegistryFriendlyByteBuf) {}

    companion object {
        fun read(buffer: RegistryFriendlyByteBuf) = TechnologyStageReadout()
    }
}

data class DeviceOperation(val output: ItemStack, val ticks: Int, val duration: Int, val state: Enum<*>) {
    fun write(buffer: FriendlyByteBuf) {}

    companion object {
        fun read(buffer: FriendlyByteBuf): DeviceOperation = throw NotImplementedError("machine operations on the wire (issue 6)")
    }
}

class ManufacturingModuleReadout {
    fun write(buffer: FriendlyByteBuf) {}
    fun same(other: ManufacturingModuleReadout?): Boolean = other != null

    companion object {
        fun read(buffer: FriendlyByteBuf): ManufacturingModuleReadout = ManufacturingModuleReadout()
    }
}

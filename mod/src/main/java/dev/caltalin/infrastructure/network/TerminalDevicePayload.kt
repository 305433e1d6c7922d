/*
 * Serializes one device's readout for a terminal menu session as a custom network payload. CODEC's
 * encoder writes the menu id and session UUID, then the device's role, flags and counters, its
 * machine list, mode string and node count, and finally each optional sub-readout. The decoder
 * reads the same fields in the same order, so a field added to one lambda must go at the same
 * position in the other. While decoding, require checks reject inconsistent numbers by throwing
 * IllegalArgumentException before any payload is built.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.domain.network.NodeRole
import java.util.UUID
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemStack

public data class TerminalDevicePayload(
    val menuId: Int,
    val session: UUID,
    val device: DeviceReadout,
) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<TerminalDevicePayload> = TYPE

    public companion object {
        /**
         * Both sides must register the payload under this TYPE, built from namespace nexus_storage
         * and path terminal_device, for packets to be matched to this codec.
         */
        public val TYPE: CustomPacketPayload.Type<TerminalDevicePayload> =
            CustomPacketPayload.Type(ResourceLocation.fromNamespaceAndPath("nexus_storage", "terminal_device"))

        public val CODEC: StreamCodec<RegistryFriendlyByteBuf, TerminalDevicePayload> =
            StreamCodec.of(
                { buffer, payload ->
                    buffer.writeVarInt(payload.menuId)
                    buffer.writeUUID(payload.session)
                    val device = payload.device
                    buffer.writeEnum(device.role)
                    buffer.writeBoolean(device.available)
                    buffer.writeLong(device.stored)
                    buffer.writeLong(device.capacity)
                    buffer.writeLong(device.energy)
                    buffer.writeLong(device.energyCapacity)
                    // The size goes first so the decoder knows how many UUID and ItemStack pairs
                    // follow. On read, only sizes 0 through 9 are accepted.
                    buffer.writeVarInt(device.machines.size)
                    for (machine in device.machines) {
                        buffer.writeUUID(machine.id)
                        ItemStack.STREAM_CODEC.encode(buffer, machine.item)
                    }
                    // writeUtf and readUtf both use a 32-character limit, so the mode string is
                    // bounded the same way on both ends.
                    buffer.writeUtf(device.interfaceMode, 32)
                    buffer.writeVarInt(device.nodes)
                    // Each nullable sub-readout is preceded by a presence flag: true means that
                    // readout's own write output follows, and false means nothing follows. The
                    // decoder mirrors this with if (readBoolean()) ... else null.
                    buffer.writeBoolean(device.server != null)
                    device.server?.write(buffer)
                    buffer.writeBoolean(device.productionActive)
                    buffer.writeBoolean(device.operation != null)
                    device.operation?.write(buffer)
                    buffer.writeBoolean(device.cluster != null)
                    device.cluster?.write(buffer)
                    buffer.writeBoolean(device.module != null)
                    device.module?.write(buffer)
                    buffer.writeBoolean(device.energyInput != null)
                    device.energyInput?.write(buffer)
                    buffer.writeBoolean(device.wireless != null)
                    device.wireless?.write(buffer)
                },
                { buffer ->
                    val menuId = buffer.readVarInt()
                    val session = buffer.readUUID()
                    val role = buffer.readEnum(NodeRole::class.java)
                    val available = buffer.readBoolean()
                    // These checks keep stored within 0..capacity and energy within
                    // 0..energyCapacity. For example, stored 500 with capacity 400 fails the
                    // capacity check, and the whole decode throws.
                    val stored = buffer.readLong().also { require(it >= 0) }
                    val capacity = buffer.readLong().also { require(it >= stored) }
                    val energy = buffer.readLong().also { require(it >= 0) }
                    val energyCapacity = buffer.readLong().also { require(it >= energy) }
                    val count = buffer.readVarInt().also { require(it in 0..9) }
                    // List(count) calls the lambda once per index, in order, so each DeviceMachine
                    // consumes its UUID and then its ItemStack from the buffer.
                    val machines = List(count) {
                        DeviceMachine(
                            buffer.readUUID(),
                            ItemStack.STREAM_CODEC.decode(buffer),
                        )
                    }
                    val mode = buffer.readUtf(32)
                    val nodes = buffer.readVarInt().also { require(it >= 0) }
                    // The optional readouts are read in the same order the encoder wrote them:
                    // server, then the productionActive flag, operation, cluster, module,
                    // energyInput and wireless.
                    val server = if (buffer.readBoolean()) ServerReadout.read(buffer) else null
                    val productionActive = buffer.readBoolean()
                    val operation = if (buffer.readBoolean()) DeviceOperation.read(buffer) else null
                    val cluster = if (buffer.readBoolean()) ClusterReadout.read(buffer) else null
                    val module = if (buffer.readBoolean()) ManufacturingModuleReadout.read(buffer) else null
                    val energyInput = if (buffer.readBoolean()) EnergyInputReadout.read(buffer) else null
                    val wireless = if (buffer.readBoolean()) WirelessReadout.read(buffer) else null
                    TerminalDevicePayload(
                        menuId,
                        session,
                        DeviceReadout(
                            role,
                            available,
                            stored,
                            capacity,
                            energy,
                            energyCapacity,
                            machines,
                            mode,
                            nodes,
                            server,
                            productionActive,
                            operation,
                            cluster,
                            module,
                            energyInput,
                            wireless,
                        ),
                    )
                },
            )
    }
}

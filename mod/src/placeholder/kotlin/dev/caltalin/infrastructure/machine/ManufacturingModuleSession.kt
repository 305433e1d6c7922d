package dev.caltalin.infrastructure.machine

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.infrastructure.block.IndustrialMachineBlockEntity
import dev.caltalin.infrastructure.menu.CarriedItem
import dev.caltalin.infrastructure.network.ManufacturingModuleReadout
import dev.caltalin.infrastructure.network.TerminalAction
import java.util.UUID
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.level.block.entity.BlockEntity

/** Placeholders until issue 6: no manufacturing modules, no physical machines and their settings. */
object ManufacturingModuleSession {
    fun readout(machine: IndustrialMachineBlockEntity, codec: ItemResourceCodec): ManufacturingModuleReadout? = null
    fun handle(machine: IndustrialMachineBlockEntity, player: ServerPlayer, carried: CarriedItem, action: TerminalAction, target: UUID?): String = "invalid_device"
}

class NativePhysicalMachine(val id: UUID, val level: ServerLevel, val entity: BlockEntity)

object PhysicalMachineConfiguration {
    fun apply(machine: NativePhysicalMachine, setting: String, value: Int): Boolean = false
}

package dev.caltalin.infrastructure.transferport

import dev.caltalin.infrastructure.block.TransferPortBlockEntity
import java.util.WeakHashMap
import net.minecraft.world.level.Level
import net.neoforged.neoforge.event.tick.LevelTickEvent

/**
 * Runs the transfers of the ports that asked for one during a level's tick, after its block
 * entities ticked. A level makes at most BUDGET transfers a tick; the ports past it wait, and
 * those that ask again on the next tick go first then, so none waits for ever.
 */
object WorldTransferPorts {
    private const val BUDGET = 64
    private val due = WeakHashMap<Level, LinkedHashSet<TransferPortBlockEntity>>()
    private val waiting = WeakHashMap<Level, Set<TransferPortBlockEntity>>()

    fun schedule(port: TransferPortBlockEntity) {
        // A set ignores repeated requests within a tick and keeps request order. A port without a
        // level is not scheduled.
        due.getOrPut(port.level ?: return, ::LinkedHashSet) += port
    }

    fun tick(event: LevelTickEvent.Post) {
        val previous = waiting[event.level].orEmpty()
        // The sort is stable: ports that waited last tick come first, and each group keeps its
        // request order.
        val ports = due.remove(event.level)?.filterNot { it.isRemoved }?.sortedByDescending { it in previous } ?: return
        ports.take(BUDGET).forEach(TransferPortBlockEntity::transfer)
        // With 70 due, 64 run and 6 are marked waiting. This replaces last tick's waiting set.
        waiting[event.level] = ports.drop(BUDGET).onEach { it.setDiagnostic("waiting_budget") }.toSet()
    }
}

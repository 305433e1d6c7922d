package dev.caltalin.infrastructure.machine

import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent
import net.neoforged.neoforge.event.level.BlockEvent
import net.neoforged.neoforge.event.level.ExplosionEvent

/** Placeholder so CaltaLinMod compiles; issue 6 brings in the protection (nothing is protected yet). */
object ProductionBlockProtection {
    fun interacting(event: PlayerInteractEvent.RightClickBlock) {}
    fun breaking(event: BlockEvent.BreakEvent) {}
    fun exploding(event: ExplosionEvent.Detonate) {}
}

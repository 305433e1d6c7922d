package dev.caltalin.infrastructure.menu

import net.minecraft.world.entity.player.Player

/**
 * A player's budget of terminal requests per game tick: inventory changes, commands and read-only
 * queries each have their own; a request over budget is refused.
 */
class PlayerTerminalTraffic(private val player: Player) {
    /**
     * Starting at MIN_VALUE makes the first claim reset the counters.
     */
    private var tick = Long.MIN_VALUE
    private val used = IntArray(3)

    /**
     * Index 0 is inventory mutations, 1 commands, 2 queries.
     */
    fun claimInventoryMutation(): Boolean = claim(0, 32)

    fun claimCommand(): Boolean = claim(1, 16)

    fun claimQuery(): Boolean = claim(2, 16)

    private fun claim(kind: Int, budget: Int): Boolean {
        val now = player.level().gameTime
        if (now != tick) { tick = now; used.fill(0) }
        // Refused claims still increment, and the 33rd mutation claim within one tick fails.
        return used[kind]++ < budget
    }
}

package dev.caltalin.infrastructure.solar

import net.minecraft.server.level.ServerLevel
import net.neoforged.neoforge.event.tick.LevelTickEvent

/** Measures every INTERVAL ticks whether each loaded solar panel is exposed: daytime, with open sky above it. */
object SolarExposureService {
    private const val INTERVAL = 20L

    fun tick(event: LevelTickEvent.Post) {
        val level = event.level as? ServerLevel ?: return
        // Measures at game times 0, 20, 40 and so on. In between, a panel keeps its last measured
        // exposure.
        if (level.gameTime % INTERVAL != 0L) return
        // replaceAll keeps the panel set and its order; only the exposure flags change.
        SolarStructures.of(level).panels.replaceAll { position, _ -> level.isDay && level.canSeeSky(position.above()) }
    }
}

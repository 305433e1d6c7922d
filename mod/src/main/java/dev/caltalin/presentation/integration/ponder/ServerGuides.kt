package dev.caltalin.presentation.integration.ponder

import dev.caltalin.api.hardware.HardwareKind

/** The server's bays and the hardware they take. */
object ServerGuides {
    /**
     * The kind is lower-cased and the items are counted, e.g. three items give "3 kinds of
     * hardware".
     */
    fun hardware(scene: GuideScene, kind: HardwareKind, items: List<String>) = scene.overview("Server ${kind.name.lowercase()} bays: ${items.size} kinds of hardware")
    fun driveTransport(scene: GuideScene) = scene.overview("Carrying drives between servers")
}

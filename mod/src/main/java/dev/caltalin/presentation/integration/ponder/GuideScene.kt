package dev.caltalin.presentation.integration.ponder

import net.createmod.ponder.api.scene.SceneBuilder

/** The Ponder scene a guide plays into, under the guide's name. */
class GuideScene(private val name: String, private val scene: SceneBuilder) {
    /** The plainest scene: the title, the base plate, then a pause to read it. */
    fun overview(title: String) {
        scene.title(name, title)
        scene.showBasePlate()
        // Pause length in ticks; 40 ticks is two seconds at 20 ticks per second.
        scene.idle(40)
    }
}

/*
 * Each guide here shows only its title, the base plate and a pause, through GuideScene.overview.
 */
package dev.caltalin.presentation.integration.ponder

/** The terminal: storage, crafting and jobs. */
object TerminalGuides {
    fun storage(scene: GuideScene) = scene.overview("Storing and taking items at a terminal")
    fun crafting(scene: GuideScene) = scene.overview("Asking the network to craft")
    fun jobs(scene: GuideScene) = scene.overview("Following and cancelling jobs")
}

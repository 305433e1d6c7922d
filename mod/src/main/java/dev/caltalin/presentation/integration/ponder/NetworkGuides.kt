/*
 * Each function plays GuideScene's plain overview with its own title, so every guide here shows
 * only a title, the base plate and a pause.
 */
package dev.caltalin.presentation.integration.ponder

/** Larger networks: clusters, wireless access, portable terminals, monitors and recovery. */
object NetworkGuides {
    fun cluster(scene: GuideScene) = scene.overview("Several servers under one controller")
    fun wireless(scene: GuideScene) = scene.overview("Wireless cards and their ranges")
    fun portable(scene: GuideScene) = scene.overview("Taking the network along with a portable terminal")
    fun monitor(scene: GuideScene) = scene.overview("Watching the network on monitors")
    fun monitorEdit(scene: GuideScene) = scene.overview("Arranging a monitor wall")
    fun recovery(scene: GuideScene) = scene.overview("Recovering a network after a lost block")
}

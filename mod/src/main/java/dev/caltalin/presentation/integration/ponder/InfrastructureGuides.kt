/*
 * Each function here plays GuideScene's plain overview with its own title, so these guides differ
 * only in the title shown before the base plate and the pause.
 */
package dev.caltalin.presentation.integration.ponder

/** The basics: building, powering, naming and connecting a network, and its external storage and furnaces. */
object InfrastructureGuides {
    /**
     * The title is passed as a plain English string, not a translation key, and becomes the
     * scene's title under the guide's name.
     */
    fun minimum(scene: GuideScene) = scene.overview("The smallest network: a controller, a server and a terminal on one cable")
    fun power(scene: GuideScene) = scene.overview("Powering the network")
    fun identity(scene: GuideScene) = scene.overview("Naming a network at its controller")
    fun connections(scene: GuideScene) = scene.overview("Where cables join terminals and interfaces")
    fun externalStorage(scene: GuideScene) = scene.overview("Reaching a chest through an external interface")
    fun furnace(scene: GuideScene) = scene.overview("A furnace behind an external interface works for the network")
    fun installedFurnace(scene: GuideScene) = scene.overview("A furnace installed in a server")
}

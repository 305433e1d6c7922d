package dev.caltalin.presentation.integration.ponder

/** The industrial machines, their modules and the production chain. */
object IndustryGuides {
    /**
     * The machine id goes into the title unchanged, with no translation.
     */
    fun machine(scene: GuideScene, machineId: String) = scene.overview("The $machineId")
    fun modules(scene: GuideScene) = scene.overview("Manufacturing modules for the machines")
    fun chain(scene: GuideScene) = scene.overview("From components to machines")
}

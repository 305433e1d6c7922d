package dev.caltalin.presentation.integration.ponder

/**
 * One guide: its scene name, the category it is listed under, the items it is shown for (bare ids
 * are the mod's own) and the scene it plays.
 */
data class NexusGuide(val name: String, val category: String, val items: List<String>, val play: (GuideScene) -> Unit)

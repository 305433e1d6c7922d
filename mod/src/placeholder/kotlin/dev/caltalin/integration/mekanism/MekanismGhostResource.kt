package dev.caltalin.integration.mekanism

import dev.caltalin.api.resource.ResourceKey

/** Placeholder that knows no Mekanism ingredient, so a dropped one sets no filter; issue 12 writes the chemical keys. */
object MekanismGhostResource {
    fun key(ingredient: Any): ResourceKey? = null
}

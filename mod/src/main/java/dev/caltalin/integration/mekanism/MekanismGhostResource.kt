package dev.caltalin.integration.mekanism

import dev.caltalin.api.resource.ResourceKey
import mekanism.api.chemical.ChemicalStack

/** Keys for Mekanism ingredients a recipe viewer drags onto a filter slot; only chemicals are known. */
object MekanismGhostResource {
    /**
     * Empty chemical stacks and every other ingredient type give null.
     */
    fun key(ingredient: Any): ResourceKey? = (ingredient as? ChemicalStack)?.takeIf { !it.isEmpty }?.let(MekanismChemicalResource::key)
}

package dev.caltalin.presentation.integration.ponder

import net.createmod.ponder.api.registration.PonderPlugin
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper
import net.minecraft.resources.ResourceLocation

/** Adds every guide of NexusGuides to Ponder: a scene for the guide's items, tagged with its category. */
class NexusPonderPlugin : PonderPlugin {
    override fun getModId(): String = "nexus_storage"

    /**
     * An item containing ':' is parsed as a full id; a bare one gets the nexus_storage namespace,
     * e.g. "terminal" becomes nexus_storage:terminal.
     */
    override fun registerScenes(helper: PonderSceneRegistrationHelper<ResourceLocation>) = NexusGuides.entries.forEach { guide ->
        val items = guide.items.map { if (':' in it) ResourceLocation.parse(it) else ResourceLocation.fromNamespaceAndPath("nexus_storage", it) }
        // The category becomes a tag id in the nexus_storage namespace.
        helper.forComponents(items).addStoryBoard(guide.name, { scene -> guide.play(GuideScene(guide.name, scene)) }, ResourceLocation.fromNamespaceAndPath("nexus_storage", guide.category))
    }
}

/*
 * Loads one optional integration extension, by reflection, only when its mod is installed at the
 * exact version accepted here. Otherwise it returns an empty list.
 */
package dev.caltalin.infrastructure.extension

import dev.caltalin.api.NexusExtension
import net.neoforged.fml.ModList
import org.slf4j.LoggerFactory

internal object OptionalNexusExtensions {
    fun discover(): List<NexusExtension> {
        val mekanism = ModList.get().getModContainerById("mekanism").orElse(null) ?: return emptyList()
        // This is an exact string comparison, so any newer or older version is refused with a
        // warning.
        if (mekanism.modInfo.version.toString() != "10.7.19") {
            LoggerFactory.getLogger(OptionalNexusExtensions::class.java).warn("Nexus Mekanism adapter disabled: version {} has not been validated", mekanism.modInfo.version)
            return emptyList()
        }
        // Reflection failures, including a missing public no-argument constructor, propagate to
        // the caller.
        val adapter = Class.forName(
            "dev.caltalin.integration.mekanism.MekanismExtension",
            true,
            NexusExtension::class.java.classLoader,
        ).asSubclass(NexusExtension::class.java)
        return listOf(adapter.getConstructor().newInstance())
    }
}

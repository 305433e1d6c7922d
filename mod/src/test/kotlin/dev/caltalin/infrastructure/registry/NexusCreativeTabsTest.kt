/*
 * Builds the mod's main creative tab and checks the exact order of its display items and its icon.
 */
package dev.caltalin.infrastructure.registry

import dev.caltalin.TestWorld
import dev.caltalin.integration.nexus.NexusHardwareCatalogue
import kotlin.test.Test
import kotlin.test.assertEquals
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.CreativeModeTab

class NexusCreativeTabsTest {
    @Test
    fun `the tab lists the server, its hardware and cards, the blocks, the industry, then the creative energy source and the debug stick`() {
        // The TestWorld is made only so that the mod and its registries are booted; the instance
        // itself is not used.
        TestWorld()
        val tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.fromNamespaceAndPath("nexus_storage", "main"))
        // buildContents must run before getDisplayItems, which otherwise reads an unfilled tab.
        tab.buildContents(CreativeModeTab.ItemDisplayParameters(false))

        val listed = tab.getDisplayItems().map { it.item }
        // The expected order is: the server, then one hardware item per catalogue definition in
        // key order, then the wireless cards, then fixed blocks, then industrial items, components
        // and modules, then the two creative items. Since the comparison is list equality, any
        // reordering fails.
        val expected = listOf(NexusItems.server) + NexusHardwareCatalogue.definitions.keys.map { NexusItems.hardware.getValue(it) } + NexusItems.wirelessCards.values +
            listOf(NexusItems.cable, NexusItems.energyInlet, NexusItems.terminal, NexusItems.portableTerminal, NexusItems.controller, NexusItems.monitorPanel, NexusItems.externalInterface) +
            NexusItems.industrial.values + NexusItems.components.values + NexusItems.modules.values + listOf(NexusItems.creativeEnergySource, NexusItems.debugStick)
        assertEquals(expected.map { it.get() }, listed)
        // The tab's icon is the server item.
        assertEquals(NexusItems.server.get(), tab.iconItem.item)
    }
}

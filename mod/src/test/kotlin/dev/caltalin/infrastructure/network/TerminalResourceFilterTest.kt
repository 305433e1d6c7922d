package dev.caltalin.infrastructure.network

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import kotlin.test.Test
import kotlin.test.assertEquals

class TerminalResourceFilterTest {
    @Test
    fun `each filter accepts its own type, and a type without a visual readout is rejected by all`() {
        val item = ResourceKey(ResourceTypeId.ITEM, "minecraft:stone")
        val fluid = ResourceKey(ResourceTypeId.FLUID, "minecraft:water")
        val chemical = ResourceKey(ResourceTypeId("mekanism:chemical"), "mekanism:hydrogen")
        val accepted = TerminalResourceFilter.entries.associateWith { filter -> listOf(item, fluid, chemical).filter(filter::accepts) }
        assertEquals(
            mapOf(
                TerminalResourceFilter.ITEMS to listOf(item),
                TerminalResourceFilter.FLUIDS to listOf(fluid),
                TerminalResourceFilter.OTHER to emptyList(),
                TerminalResourceFilter.ALL to listOf(item, fluid),
            ),
            accepted,
        )
    }
}

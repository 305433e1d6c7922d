package dev.caltalin.infrastructure.network

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import kotlin.test.Test
import kotlin.test.assertEquals

/**
 * Checks which resource keys each terminal filter accepts: item, fluid, a registered extension
 * type, and a type with no visual readout.
 */
class TerminalResourceFilterTest {
    @Test
    fun `each filter accepts its own type, a registered extension type is OTHER, and a type without a visual readout is rejected by all`() {
        val item = ResourceKey(ResourceTypeId.ITEM, "minecraft:stone")
        val fluid = ResourceKey(ResourceTypeId.FLUID, "minecraft:water")
        val chemical = ResourceKey(ResourceTypeId("mekanism:chemical"), "mekanism:hydrogen")
        val heat = ResourceKey(ResourceTypeId("example:heat"), "example:steam")
        // Maps each filter entry to the keys it accepts, keeping their input order. The expected
        // lists are therefore order-sensitive. Because associateWith keeps every entry, the
        // equality also pins the filter enum to exactly these four values. The heat key appears in
        // no list at all.
        val accepted = TerminalResourceFilter.entries.associateWith { filter -> listOf(item, fluid, chemical, heat).filter(filter::accepts) }
        assertEquals(
            mapOf(
                TerminalResourceFilter.ITEMS to listOf(item),
                TerminalResourceFilter.FLUIDS to listOf(fluid),
                TerminalResourceFilter.OTHER to listOf(chemical),
                TerminalResourceFilter.ALL to listOf(item, fluid, chemical),
            ),
            accepted,
        )
    }
}

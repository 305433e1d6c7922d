/*
 * Tests an aggregate over several storage units, each backed here by an in-memory Ledger.
 * Insertions and extractions are prepared first, report the amount they would move, and change the
 * units only on commit. Free room is counted per resource type and summed over units, and a unit
 * already holding a key takes it before an empty one.
 */
package dev.caltalin.application.storage

import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.api.resource.addExact
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

/** A storage core's ledger as the infrastructure keeps it, in memory. */
class Ledger(private val capacities: Map<ResourceTypeId, Long>, stored: Map<ResourceKey, Long> = emptyMap()) : StorageUnit {
    /**
     * A copy of the starting map, so apply never changes the map the test passed in; LinkedHashMap
     * keeps keys in insertion order.
     */
    private val contents = LinkedHashMap(stored)
    /**
     * Returns a copy, so a map read before a commit still shows the old contents afterwards.
     */
    override fun stored(): Map<ResourceKey, Long> = LinkedHashMap(contents)
    /**
     * A type the map does not list gets 0 capacity.
     */
    override fun capacity(type: ResourceTypeId): Long = capacities[type] ?: 0L
    /**
     * Deltas are signed and added per key; the first test expects a key brought to zero to
     * disappear from stored().
     */
    override fun apply(changes: Map<ResourceKey, Long>) = changes.forEach { (key, delta) -> contents.addExact(key, delta) }
}

class AggregatedStorageTest {
    private val iron = ResourceKey(ResourceTypeId.ITEM, "minecraft:iron_ingot")
    private val gold = ResourceKey(ResourceTypeId.ITEM, "minecraft:gold_ingot")
    private val water = ResourceKey(ResourceTypeId.FLUID, "minecraft:water")

    @Test
    fun `a preparation changes storage only when committed`() {
        val storage = AggregatedStorage(listOf(Ledger(mapOf(ResourceTypeId.ITEM to 64L), mapOf(iron to 10L))))
        val insertion = storage.prepareInsertion(ResourceStack(gold, 5))!!
        // Asks for 16 iron, but only 10 are stored, so the extraction reports 10.
        val extraction = storage.prepareExtraction(ResourceStack(iron, 16))
        assertEquals(5L to 10L, insertion.amount to extraction.amount)
        // Neither preparation has touched the ledger yet.
        assertEquals(mapOf(iron to 10L), storage.stored())
        insertion.commit()
        extraction.commit()
        assertEquals(mapOf(gold to 5L), storage.stored())
    }

    @Test
    fun `capacity per type refuses an over-full deposit and fills holders first`() {
        val empty = Ledger(mapOf(ResourceTypeId.ITEM to 10L))
        val holder = Ledger(mapOf(ResourceTypeId.ITEM to 10L, ResourceTypeId.FLUID to 1000L), mapOf(iron to 4L))
        val storage = AggregatedStorage(listOf(empty, holder))
        storage.prepareInsertion(ResourceStack(iron, 2))!!.commit()
        // The 2 iron went to the unit that already held iron, so the empty unit stays empty.
        assertEquals(emptyMap(), empty.stored())
        // 10 free in the first unit and 4 in the second, whatever the key.
        val gold = storage.prepareInsertion(ResourceStack(gold, 20))!!
        assertEquals(14L, gold.amount)
        gold.commit()
        // With 14 gold in, both units are at their 10-item limits, so a new insertion is prepared
        // with amount 0 rather than refused.
        assertEquals(0L, storage.prepareInsertion(ResourceStack(iron, 1))!!.amount)
        // Only the second unit takes fluid, so 1500 water is cut to its 1000.
        assertEquals(1000L, storage.prepareInsertion(ResourceStack(water, 1500))!!.amount)
        // A type no unit has room for gives null instead of a zero-amount preparation.
        assertNull(storage.prepareInsertion(ResourceStack(ResourceKey(ResourceTypeId("mekanism:chemical"), "mekanism:oxygen"), 1)))
        // Capacity adds up per type across units: 10 + 10.
        assertEquals(20L, storage.capacity(ResourceTypeId.ITEM))
    }
}

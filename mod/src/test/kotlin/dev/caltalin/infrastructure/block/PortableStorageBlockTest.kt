/*
 * Tests energy cores whose record travels with their item. A core holding energy drops an item
 * carrying its record id, and placing that item elsewhere brings back the same record and stored
 * energy. An empty core drops an item with no block entity data. A hand-made item naming a record
 * a placed block still holds gets no record and a reference problem, while the original keeps its
 * record.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.TestWorld
import dev.caltalin.TestWorld.Companion.at
import dev.caltalin.infrastructure.registry.NexusItems
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import net.minecraft.core.Direction
import net.minecraft.core.component.DataComponents
import net.minecraft.nbt.CompoundTag
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.component.CustomData
import net.neoforged.neoforge.capabilities.Capabilities

class PortableStorageBlockTest {
    private val world = TestWorld()

    private fun core(x: Int) = world.level.getBlockEntity(at(x, 64, 0)) as EnergyCoreBlockEntity

    @Test
    fun `a broken energy core's item keeps its record and brings it back where it is placed`() {
        world.place(at(0, 64, 0), NexusItems.energyCore.get())
        // Pushes 500 in through the top face; false means a real transfer, not a simulated one, so
        // the core is no longer empty.
        Capabilities.EnergyStorage.BLOCK.getCapability(world.level, at(0, 64, 0), null, null, Direction.UP)!!.receiveEnergy(500, false)
        val record = core(0).referenceId

        world.breakBlock(at(0, 64, 0))
        val drop = world.drops().single()
        // Placing from the dropped stack is what carries the record to the new spot.
        world.place(at(5, 64, 0), NexusItems.energyCore.get(), stack = drop)

        assertEquals(record, core(5).referenceId)
        assertEquals(500L, core(5).energyRecord()!!.energy.stored)
    }

    @Test
    fun `an empty core drops a plain item and its record stays behind`() {
        world.place(at(0, 64, 0), NexusItems.energyCore.get())
        world.breakBlock(at(0, 64, 0))
        assertFalse(world.drops().single().has(DataComponents.BLOCK_ENTITY_DATA))
    }

    @Test
    fun `a record held by a block is not claimed by a copy of its item`() {
        world.place(at(0, 64, 0), NexusItems.energyCore.get())
        val record = core(0).referenceId!!
        val copy = ItemStack(NexusItems.energyCore.get()).apply {
            set(DataComponents.BLOCK_ENTITY_DATA, CustomData.of(CompoundTag().apply { put("nexusEnergy", CompoundTag().apply { putUUID("coreId", record) }) }))
        }
        world.place(at(5, 64, 0), NexusItems.energyCore.get(), stack = copy)

        // The copy claims nothing, and a reference problem is recorded instead.
        assertNull(core(5).energyRecord())
        assertNotNull(core(5).referenceProblem)
        // The original block keeps its record.
        assertNotNull(core(0).energyRecord())
    }
}

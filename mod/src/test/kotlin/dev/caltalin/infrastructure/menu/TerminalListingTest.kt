/*
 * Checks how the terminal lists stored resources: paging a long listing by rows of 14, and
 * searching, sorting and filtering by type. Resources go in through the fixture's deposit and
 * through a fluid handler on the core. Each action is a payload followed by a tick, after which
 * the client copy's rows are compared.
 */
package dev.caltalin.infrastructure.menu

import dev.caltalin.infrastructure.network.TerminalAction
import dev.caltalin.infrastructure.registry.NexusItems
import kotlin.test.Test
import kotlin.test.assertEquals
import net.minecraft.core.Direction
import net.minecraft.core.component.DataComponents
import net.minecraft.nbt.CompoundTag
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.item.component.CustomData
import net.minecraft.world.level.material.Fluids
import net.neoforged.neoforge.capabilities.Capabilities
import net.neoforged.neoforge.fluids.FluidStack
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction

class TerminalListingTest {
    private val fixture = TerminalFixture()

    @Test
    fun `a listing of 60 resources pages by rows of 14`() {
        fixture.open()
        // Each ingot gets distinct custom data, so the 60 deposits make 60 separate resources
        // instead of one stack.
        repeat(60) { fixture.deposit(ItemStack(Items.IRON_INGOT).apply { set(DataComponents.CUSTOM_DATA, CustomData.of(CompoundTag().apply { putInt("n", it) })) }) }
        // Four rows of 14 are shown at once, which is 56 of the 60.
        assertEquals(56, fixture.client.displayedRows.size)
        // 60 / 14 rounded up gives 5 rows in total.
        assertEquals(5, fixture.client.view!!.totalRows)

        fixture.send(TerminalAction.SCROLL, quantity = 1)
        assertEquals(1, fixture.client.view!!.scrollRow)
        // Scrolled down one row, entries 14 to 59 are shown, which is 46.
        assertEquals(46, fixture.client.displayedRows.size)
    }

    @Test
    fun `searches by name and @namespace, filters by type and sorts`() {
        fixture.open()
        fixture.deposit(ItemStack(Items.IRON_INGOT, 40))
        fixture.deposit(ItemStack(NexusItems.cable.get(), 5))
        // Water goes into the core directly through its fluid capability instead of through the
        // terminal, so RESYNC is sent to refresh the client.
        Capabilities.FluidHandler.BLOCK.getCapability(fixture.world.level, fixture.core, null, null, Direction.UP)!!
            .fill(FluidStack(Fluids.WATER, 3000), FluidAction.EXECUTE)
        fixture.send(TerminalAction.RESYNC)
        // The starting filter shows items only, listed in name order.
        assertEquals(listOf("block.nexus_storage.cable 5", "item.minecraft.iron_ingot 40"), fixture.rows())

        fixture.send(TerminalAction.SORT)
        // One SORT press puts the larger amount first.
        assertEquals(listOf("item.minecraft.iron_ingot 40", "block.nexus_storage.cable 5"), fixture.rows())
        // @ matches the namespace, so only the mod's cable is left.
        fixture.send(TerminalAction.SEARCH, query = "@nexus")
        assertEquals(listOf("block.nexus_storage.cable 5"), fixture.rows())
        fixture.send(TerminalAction.SEARCH, query = "ingot")
        assertEquals(listOf("item.minecraft.iron_ingot 40"), fixture.rows())

        // An empty query clears the search before filtering.
        fixture.send(TerminalAction.SEARCH)
        fixture.send(TerminalAction.FILTER)
        // The filter cycles from fluids only, to a type with nothing stored, to all types, keeping
        // the sort chosen earlier.
        assertEquals(listOf("block.minecraft.water 3000"), fixture.rows())
        fixture.send(TerminalAction.FILTER)
        assertEquals(emptyList(), fixture.rows())
        fixture.send(TerminalAction.FILTER)
        assertEquals(listOf("block.minecraft.water 3000", "item.minecraft.iron_ingot 40", "block.nexus_storage.cable 5"), fixture.rows())
    }
}

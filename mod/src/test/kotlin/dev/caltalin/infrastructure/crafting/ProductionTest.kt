package dev.caltalin.infrastructure.crafting

import dev.caltalin.TestWorld.Companion.at
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.production.ProductionStrategy
import dev.caltalin.infrastructure.block.StorageCoreBlockEntity
import dev.caltalin.infrastructure.menu.TerminalFixture
import dev.caltalin.infrastructure.network.TerminalAction
import dev.caltalin.infrastructure.network.WorldStorageAccess
import dev.caltalin.infrastructure.registry.NexusItems
import kotlin.test.Test
import kotlin.test.assertEquals
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items

/** A network with a controller fed by a creative source, a storage core, a server and a terminal. */
class ProductionTest {
    private val fixture = TerminalFixture().apply { world.place(at(-1, 64, 0), NexusItems.creativeEnergySource.get()) }
    private val world = fixture.world
    private val codec = ItemResourceCodec(world.level.registryAccess())

    private fun stock(item: Item, count: Long) = (world.level.getBlockEntity(fixture.core) as StorageCoreBlockEntity).storageRecord()!!
        .apply(mapOf(codec.key(ItemStack(item)) to count))

    /** What the network has free, by item id. */
    private fun available() = WorldStorageAccess(world.level, fixture.terminal).resolve().resources!!.available().mapKeys { it.key.id }

    /** Puts stack on the cursor of the open terminal. */
    private fun carry(stack: ItemStack) {
        fixture.give(9, stack)
        fixture.click(9)
    }

    private fun openCrafting(machine: ItemStack = ItemStack(Items.FURNACE)) {
        fixture.open()
        carry(machine)
        fixture.send(TerminalAction.INSTALL_MACHINE)
        fixture.send(TerminalAction.CRAFTING)
        world.tick()
    }

    @Test
    fun `a furnace installed in the server smelts the product asked for into storage, from the ingredients`() {
        stock(Items.RAW_IRON, 4)
        openCrafting()
        assertEquals(listOf("item.minecraft.iron_ingot 0"), fixture.rows())
        fixture.send(TerminalAction.PREVIEW, quantity = 3, strategy = ProductionStrategy.FAST)
        val preview = fixture.client.preview!!
        assertEquals(listOf("gui.nexus_storage.plan.step", "gui.nexus_storage.plan.consumes"), preview.lines.map { it.string })
        fixture.send(TerminalAction.CONFIRM, token = preview.token)
        world.tick(70)
        assertEquals(mapOf("minecraft:raw_iron" to 1L, "minecraft:iron_ingot" to 3L), available())
    }
}

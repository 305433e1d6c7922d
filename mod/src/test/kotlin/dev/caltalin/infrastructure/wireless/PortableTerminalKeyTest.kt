package dev.caltalin.infrastructure.wireless

import dev.caltalin.TestWorld
import dev.caltalin.TestWorld.Companion.at
import dev.caltalin.infrastructure.registry.NexusItems
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import net.minecraft.world.item.ItemStack

class PortableTerminalKeyTest {
    private val world = TestWorld()

    @Test
    fun `a paired portable terminal in the inventory reaches its network while in range`() {
        val controller = at(0, 64, 0)
        world.place(controller, NexusItems.controller.get())
        val terminal = ItemStack(NexusItems.portableTerminal.get())
        world.use(controller, terminal, sneaking = true)
        world.player.inventory.setItem(0, ItemStack.EMPTY)
        world.player.inventory.setItem(3, terminal)

        val key = PortableTerminalKey.of(world.player, 3)!!
        assertTrue(key.valid(world.player))
        assertEquals(world.level.getBlockEntity(controller), key.server(world.player))
        world.player.setPos(100.5, 64.0, 0.5)
        assertFalse(key.valid(world.player))
        world.player.setPos(0.5, 64.0, 0.5)
        world.breakBlock(controller)
        assertFalse(key.valid(world.player))
    }
}

package dev.caltalin.infrastructure.menu

import dev.caltalin.TestWorld
import dev.caltalin.TestWorld.Companion.at
import dev.caltalin.api.production.ProductionStrategy
import dev.caltalin.infrastructure.network.TerminalAction
import dev.caltalin.infrastructure.network.TerminalActionPayload
import dev.caltalin.infrastructure.registry.NexusItems
import java.util.UUID
import net.minecraft.core.Direction
import net.minecraft.world.inventory.ClickType
import net.minecraft.world.item.ItemStack
import net.neoforged.neoforge.network.PacketDistributor

/**
 * A network with a controller, cables, a storage core, a server and a terminal the player opened:
 * actions go to the server as the client sends them, and the client copy shows what came back.
 * A world restarted from one already has them (built).
 */
class TerminalFixture(val world: TestWorld = TestWorld(), built: Boolean = false) {
    /**
     * These positions match placeNetwork. The terminal at x = 3 faces west toward the cable at x =
     * 2.
     */
    val terminal = at(3, 64, 0)
    val server = at(2, 64, 1)
    val core = at(1, 64, 1)

    init {
        // A restarted world already holds these blocks, and placing them again would land on
        // occupied cells.
        if (!built) placeNetwork()
    }

    private fun placeNetwork() {
        world.place(at(0, 64, 0), NexusItems.controller.get())
        world.place(at(1, 64, 0), NexusItems.cable.get())
        world.place(at(2, 64, 0), NexusItems.cable.get())
        world.place(terminal, NexusItems.terminal.get(), Direction.WEST)
        world.place(server, NexusItems.server.get())
        world.place(core, NexusItems.storageCore.get())
    }

    /**
     * menu is the server-side container that clicks go through. client is the client copy that
     * tests read results from.
     */
    val menu get() = world.player.containerMenu as NexusTerminalMenu
    val client get() = world.player.client().containerMenu as NexusTerminalMenu

    fun open(position: net.minecraft.core.BlockPos = terminal): NexusTerminalMenu {
        world.use(position)
        world.tick()
        return menu
    }

    fun send(action: TerminalAction, row: Int = 0, query: String = "", quantity: Int = 1, token: UUID? = null, strategy: ProductionStrategy = ProductionStrategy.BALANCED) {
        // Sends the client's current view revision, or 0 before any view has arrived, together
        // with the client's container and session ids.
        PacketDistributor.sendToServer(TerminalActionPayload(client.containerId, client.sessionId, client.view?.revision ?: 0L, action, row, query, quantity, token, strategy))
        // The tick lets the server's reply reach the client copy before a test asserts on it.
        world.tick()
    }

    /** Clicks the menu slot showing inventory slot (9..35 first, then the hotbar). */
    fun click(inventorySlot: Int, type: ClickType = ClickType.PICKUP, button: Int = 0) {
        // indexOfFirst gives -1 when no menu slot shows that inventory slot.
        menu.clicked(menu.slots.indexOfFirst { it.containerSlot == inventorySlot }, button, type, world.player)
        world.tick()
    }

    fun give(inventorySlot: Int, stack: ItemStack) = world.player.inventory.setItem(inventorySlot, stack)

    /** Shift-clicks stack into storage from inventory slot 9. */
    fun deposit(stack: ItemStack) {
        give(9, stack)
        click(9, ClickType.QUICK_MOVE)
    }

    /** The grid as the client shows it: item or fluid description and amount, by slot. */
    fun rows(): List<String> = client.displayedRows.toSortedMap().values.map { "${if (it.item.isEmpty) it.fluid.fluid.descriptionId else it.item.item.descriptionId} ${it.amount}" }
}

/*
 * Forms a two-panel monitor wall, opens its layout editor and sends layouts to the server, reading
 * the editor's status after each. A layout of another size or with overlapping tiles gets status 2
 * and a fitting one 1. After a third panel widens the wall, the saved 2 by 1 layout no longer
 * fits, and the visible layout is an empty one of the wall's new size.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.TestWorld
import dev.caltalin.TestWorld.Companion.at
import dev.caltalin.domain.monitoring.MonitorLayout
import dev.caltalin.domain.monitoring.MonitorTile
import dev.caltalin.domain.monitoring.MonitorWidget
import dev.caltalin.infrastructure.menu.MonitorEditorMenu
import dev.caltalin.infrastructure.network.MonitorLayoutPayload
import dev.caltalin.infrastructure.registry.NexusItems
import kotlin.test.Test
import kotlin.test.assertEquals
import net.neoforged.neoforge.network.PacketDistributor

class MonitorPanelBlockEntityTest {
    private val world = TestWorld()

    @Test
    fun `a layout of another size or with overlapping tiles is refused, and a saved layout shows only while it fits the wall`() {
        world.place(at(0, 64, -2), NexusItems.monitorPanel.get())
        world.place(at(1, 64, -2), NexusItems.monitorPanel.get())
        world.use(at(1, 64, -2))
        val menu = world.player.client().containerMenu as MonitorEditorMenu
        fun save(layout: MonitorLayout): Int {
            // Each save carries the menu's id, session and revision along with the layout.
            PacketDistributor.sendToServer(MonitorLayoutPayload(menu.containerId, menu.session, menu.revision, layout))
            return menu.status
        }
        val wide = MonitorTile(MonitorWidget.JOBS, 0, 0, 2, 1)

        // The wall is 2 by 1, so a 3 by 1 layout is refused.
        assertEquals(2, save(MonitorLayout(3, 1)))
        // The wide tile covers both cells, so the energy tile at column 1 overlaps it.
        assertEquals(2, save(MonitorLayout(2, 1, listOf(wide, MonitorTile(MonitorWidget.ENERGY, 1, 0)))))
        // One tile filling the 2 by 1 wall is accepted.
        assertEquals(1, save(MonitorLayout(2, 1, listOf(wide))))

        world.place(at(2, 64, -2), NexusItems.monitorPanel.get())
        world.tick(20)
        assertEquals(MonitorLayout(3, 1), (world.level.getBlockEntity(at(0, 64, -2)) as MonitorPanelBlockEntity).visibleLayout())
    }
}

/*
 * Writes a fresh inlet's readout into a network buffer and reads it back, checking that an idle
 * inlet reports all zeros and that reading takes exactly the bytes written.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.TestWorld
import dev.caltalin.TestWorld.Companion.at
import dev.caltalin.infrastructure.network.EnergyInputReadout
import dev.caltalin.infrastructure.registry.NexusItems
import io.netty.buffer.Unpooled
import kotlin.test.Test
import kotlin.test.assertEquals
import net.minecraft.network.FriendlyByteBuf

class EnergyInletBlockTest {
    @Test
    fun `a placed inlet reports its readout, which reaches the terminal whole`() {
        val world = TestWorld()
        world.place(at(0, 64, 0), NexusItems.energyInlet.get())
        val readout = (world.level.getBlockEntity(at(0, 64, 0)) as EnergyInletBlockEntity).readout()
        val buffer = FriendlyByteBuf(Unpooled.buffer())
        readout.write(buffer)

        assertEquals(EnergyInputReadout(0, 0, 0, 0, 0), EnergyInputReadout.read(buffer))
        // No bytes left over means read and write agree on the fields and their encoding.
        assertEquals(0, buffer.readableBytes())
    }
}

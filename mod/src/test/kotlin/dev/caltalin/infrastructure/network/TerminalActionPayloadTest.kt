/*
 * Round-trips two terminal action payloads through one buffer, one filled in completely and one
 * using defaults. It checks that both decode equal and that no bytes are left over, then that a
 * query that is too long makes encoding throw.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.api.production.ProductionStrategy
import io.netty.buffer.Unpooled
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import net.minecraft.core.RegistryAccess
import net.minecraft.network.RegistryFriendlyByteBuf

class TerminalActionPayloadTest {
    /**
     * Each call makes a fresh growable heap buffer with an empty registry access, so every test
     * starts from zero readable bytes.
     */
    private fun buffer() = RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY)

    @Test
    fun `a payload survives encode and decode, with and without a token, and a long query fails`() {
        // The last ProductionStrategy entry is used so that the highest ordinal is also
        // round-tripped.
        val full = TerminalActionPayload(7, UUID.randomUUID(), 42L, TerminalAction.PREVIEW, 3, "minecraft:stick", 64,
            UUID.randomUUID(), ProductionStrategy.entries.last())
        // Only four arguments are given, so every other field keeps its default; this is the
        // "without a token" case, with -1L in the third position.
        val bare = TerminalActionPayload(1, UUID.randomUUID(), -1L, TerminalAction.MACHINE_SETTING)
        val buffer = buffer()
        TerminalActionPayload.CODEC.encode(buffer, full)
        TerminalActionPayload.CODEC.encode(buffer, bare)
        assertEquals(full, TerminalActionPayload.CODEC.decode(buffer))
        assertEquals(bare, TerminalActionPayload.CODEC.decode(buffer))
        // Both decodes together must consume exactly what the two encodes wrote, so a field that
        // is written but never read shows up here.
        assertEquals(0, buffer.readableBytes())
        assertFailsWith<IllegalArgumentException> {
            // A query of 65 characters is refused while encoding with IllegalArgumentException, so
            // the length check runs on the writing side.
            TerminalActionPayload.CODEC.encode(buffer(), bare.copy(query = "x".repeat(65)))
        }
    }
}

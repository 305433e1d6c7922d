/*
 * Checks that a panel document round-trips through its tag form and through a network buffer, and
 * that a tag with no lines is rejected.
 */
package dev.caltalin.infrastructure.signage

import dev.caltalin.domain.signage.PanelDocument
import io.netty.buffer.Unpooled
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import net.minecraft.core.RegistryAccess
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.RegistryFriendlyByteBuf

class PanelDocumentCodecTest {
    @Test
    fun `a document survives save and load and the network, and a tag without lines is rejected`() {
        // Eight lines are used, including a non-ASCII character, with the last line at 64
        // characters, plus a second constructor value. This exercises character encoding and long
        // lines in both formats.
        val document = PanelDocument(List(8) { "line $it é" }.toMutableList().also { it[7] = "x".repeat(64) }, 0x86D0AA)

        assertEquals(document, PanelDocumentCodec.load(PanelDocumentCodec.save(document)))

        val buffer = RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY)
        PanelDocumentCodec.write(buffer, document)
        // A default document is written right after the full one, so the reads must keep the two
        // apart in the same buffer.
        PanelDocumentCodec.write(buffer, PanelDocument())
        assertEquals(document, PanelDocumentCodec.read(buffer))
        assertEquals(PanelDocument(), PanelDocumentCodec.read(buffer))
        // Both reads together use up exactly the bytes the two writes produced.
        assertEquals(0, buffer.readableBytes())

        assertFailsWith<IllegalArgumentException> {
            // A tag that holds only a version and no lines makes load throw
            // IllegalArgumentException.
            PanelDocumentCodec.load(CompoundTag().apply { putInt("version", 1) })
        }
    }
}

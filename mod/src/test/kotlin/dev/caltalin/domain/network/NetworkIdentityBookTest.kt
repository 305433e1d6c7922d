/*
 * Checks that network names stay unique across every name form the naming function gives, ignoring
 * case, that renames report why they fail, and that retiring a network frees its names.
 */
package dev.caltalin.domain.network

import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals

class NetworkIdentityBookTest {
    /**
     * Each network gets an English and a French default name, with the ordinal appended from the
     * second network on.
     */
    private val book = NetworkIdentityBook { creator, ordinal -> setOf("$creator's Network" + if (ordinal > 1) " $ordinal" else "", "Réseau de $creator" + if (ordinal > 1) " $ordinal" else "") }
    private val here = NodeId("minecraft:overworld/0/64/0")

    @Test
    fun `names stay apart and renames are checked`() {
        val first = UUID.randomUUID()
        val second = UUID.randomUUID()
        assertEquals(1, book.register(first, here, "Alex").ordinal)
        assertEquals(2, book.register(second, NodeId("elsewhere"), "Alex").ordinal)
        assertEquals(NetworkNameResult.INVALID, book.rename(first, "   "))
        // Differs only in case from the second network's French default, and is still taken.
        assertEquals(NetworkNameResult.TAKEN, book.rename(first, "réseau de alex 2"))
        assertEquals(NetworkNameResult.RENAMED, book.rename(first, "Base"))
        assertEquals(NetworkNameResult.UNCHANGED, book.rename(first, "Base"))
        assertEquals(NetworkNameResult.UNKNOWN, book.rename(UUID.randomUUID(), "Other"))
        // A retired network frees its names.
        book.retire(first, here)
        assertEquals(NetworkNameResult.RENAMED, book.rename(second, "Base"))
    }
}

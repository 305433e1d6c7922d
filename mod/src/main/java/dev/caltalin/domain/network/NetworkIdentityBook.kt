package dev.caltalin.domain.network

import java.util.Locale
import java.util.UUID

/**
 * Holds every network identity and keeps their names apart: a new network of a creator takes the
 * lowest ordinal whose default names no other active network uses, in any language.
 */
class NetworkIdentityBook(private val defaultNames: (creator: String, ordinal: Int) -> Set<String>) {
    private val identities = linkedMapOf<UUID, NetworkIdentity>()

    fun find(id: UUID): NetworkIdentity? = identities[id]

    /** Creates the identity, or brings a known one back active at location. */
    fun register(id: UUID, location: NodeId, creator: String): NetworkIdentity {
        // A known id keeps its creator, ordinal and custom name; only location and active change.
        // A new one takes the first ordinal from 1 up whose default names are all free, e.g. 2
        // when another active network already shows ordinal 1's name.
        val identity = identities[id]?.copy(location = location, active = true)
            ?: NetworkIdentity(id, location, creator, generateSequence(1) { it + 1 }.first { ordinal ->
                defaultNames(creator, ordinal).none { taken(it, id) }
            }, null, true)
        identities[id] = identity
        return identity
    }

    fun rename(id: UUID, name: String): NetworkNameResult {
        val identity = identities[id] ?: return NetworkNameResult.UNKNOWN
        val trimmed = name.trim()
        // Checks run on the trimmed name, so "  Base  " is stored as "Base", and the 48-character
        // limit counts only what is left after trimming.
        if (trimmed.isEmpty() || trimmed.length > MAX_NAME || trimmed.any(Char::isISOControl)) return NetworkNameResult.INVALID
        // Exact comparison: changing only the case of the own name is not UNCHANGED, and it passes
        // taken, which skips this id, so it is RENAMED.
        if (trimmed == identity.customName) return NetworkNameResult.UNCHANGED
        if (taken(trimmed, id)) return NetworkNameResult.TAKEN
        identities[id] = identity.copy(customName = trimmed)
        return NetworkNameResult.RENAMED
    }

    /** Marks the identity inactive when its controller at location is gone; it keeps its name. */
    fun retire(id: UUID, location: NodeId) {
        val identity = identities[id] ?: return
        // A controller at an old location cannot retire an identity that has since been registered
        // somewhere else.
        if (identity.location == location) identities[id] = identity.copy(active = false)
    }

    fun snapshot(): List<NetworkIdentity> = identities.values.toList()

    fun restore(entries: List<NetworkIdentity>) {
        // Checked before clearing, so a list with a repeated id throws and leaves the current
        // identities as they were.
        require(entries.map(NetworkIdentity::id).toSet().size == entries.size) { "Duplicate network identity" }
        identities.clear()
        entries.forEach { identities[it.id] = it }
    }

    /** True when an active network other than id shows name, as its own or as a default name. */
    private fun taken(name: String, id: UUID): Boolean {
        // Lowercased with Locale.ROOT, so "Base" and "BASE" clash whatever the server's locale;
        // inactive networks never block a name.
        val key = name.lowercase(Locale.ROOT)
        return identities.values.any { other ->
            other.id != id && other.active && (other.customName?.let { listOf(it) } ?: defaultNames(other.creator, other.ordinal))
                .any { it.lowercase(Locale.ROOT) == key }
        }
    }

    companion object {
        const val MAX_NAME = 48
    }
}

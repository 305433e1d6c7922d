/*
 * Keeps two pieces of persistent network state and saves them to NBT: a map from server UUIDs to
 * controller UUIDs that redirects lookups, and a NetworkIdentityBook of identities. Each mutating
 * method calls the changed callback only when its own check shows something new, so callers can
 * mark saved data dirty. write and read round-trip version 1 compounds, and read rejects malformed
 * input by throwing IllegalArgumentException from require.
 */
package dev.caltalin.infrastructure.network

import com.google.gson.JsonParser
import dev.caltalin.domain.network.NetworkIdentity
import dev.caltalin.domain.network.NetworkIdentityBook
import dev.caltalin.domain.network.NetworkNameResult
import dev.caltalin.domain.network.NodeId
import java.util.Locale
import java.util.UUID
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.Tag

/** Serializes persistent identities and legacy controller anchors. */
internal class NetworkIdentityData(private val changed: () -> Unit) {
    private val legacyAnchors: LinkedHashMap<UUID, UUID> = linkedMapOf()
    /**
     * The name generator yields one candidate per template, formatted with the creator's name;
     * ordinal 1 adds nothing, while ordinal 3 appends " 3" to every candidate.
     */
    private val book = NetworkIdentityBook { creatorName, ordinal ->
        templates.map { template ->
            String.format(Locale.ROOT, template, creatorName) + if (ordinal > 1) " $ordinal" else ""
        }.toSet()
    }

    /**
     * Only one hop is followed; an id with no anchor comes back unchanged.
     */
    fun resolve(id: UUID): UUID = legacyAnchors[id] ?: id

    fun adoptLegacyAnchor(server: UUID, controller: UUID) {
        // The first anchor recorded for a server wins; later calls for it are ignored and do not
        // fire changed.
        if (server !in legacyAnchors) {
            legacyAnchors[server] = controller
            changed()
        }
    }

    fun find(id: UUID): NetworkIdentity? = book.find(id)

    /**
     * The identity is looked up before registering so that re-registering with an equal result
     * does not fire changed.
     */
    fun register(id: UUID, location: NodeId, creator: String): NetworkIdentity =
        book.find(id).let { previous ->
            book.register(id, location, creator).also { if (it != previous) changed() }
        }

    fun rename(id: UUID, name: String): NetworkNameResult =
        book.rename(id, name).also { if (it == NetworkNameResult.RENAMED) changed() }

    /**
     * Unknown ids and identities already inactive are left alone without firing changed.
     */
    fun retire(id: UUID, location: NodeId) {
        val previous = book.find(id) ?: return
        if (previous.active) {
            book.retire(id, location)
            changed()
        }
    }

    fun write(): CompoundTag = CompoundTag().apply {
        putInt("version", 1)
        val aliases = ListTag()
        legacyAnchors.forEach { (server, controller) ->
            aliases.add(CompoundTag().apply { putUUID("server", server); putUUID("controller", controller) })
        }
        put("legacyAnchors", aliases)
        val entries = ListTag()
        book.snapshot().forEach { identity ->
            entries.add(CompoundTag().apply {
                putUUID("id", identity.id)
                putString("location", identity.location.value)
                putString("creator", identity.creator)
                putInt("ordinal", identity.ordinal)
                putBoolean("active", identity.active)
                // The name key is written only for a custom name; read turns its absence back into
                // null.
                identity.customName?.let { putString("name", it) }
            })
        }
        put("entries", entries)
    }

    fun read(data: CompoundTag) {
        require(data.getInt("version") == 1 && data["entries"] is ListTag)
        val aliases = data["legacyAnchors"] as? ListTag ?: ListTag()
        // An empty ListTag reports no element type, so emptiness is allowed separately from the
        // compound check.
        require(aliases.isEmpty() || aliases.elementType.toInt() == Tag.TAG_COMPOUND.toInt())
        for (value in aliases) {
            val alias = value as CompoundTag
            // Duplicates are checked against anchors already held, so anchors left from an earlier
            // read also count as duplicates.
            require(alias.hasUUID("server") && alias.hasUUID("controller") && alias.getUUID("server") !in legacyAnchors)
            legacyAnchors[alias.getUUID("server")] = alias.getUUID("controller")
        }
        val entries = data["entries"] as ListTag
        require(entries.isEmpty() || entries.elementType.toInt() == Tag.TAG_COMPOUND.toInt())
        book.restore(entries.map { value ->
            val entry = value as CompoundTag
            require(entry.hasUUID("id") && entry.contains("active", Tag.TAG_BYTE.toInt()))
            NetworkIdentity(
                id = entry.getUUID("id"),
                location = NodeId(entry.getString("location")),
                creator = entry.getString("creator"),
                ordinal = entry.getInt("ordinal"),
                customName = entry.getString("name").takeIf { entry.contains("name", Tag.TAG_STRING.toInt()) },
                active = entry.getBoolean("active"),
            )
        })
        // Every anchored controller must match a restored identity, or loading fails.
        require(legacyAnchors.values.all { book.find(it) != null })
    }

    companion object {
        /** Default network names, one per bundled language. */
        private val templates: List<String> by lazy {
            // The six language files are read once, on first access; a missing file fails through
            // the non-null assertion.
            listOf("en_us", "fr_fr", "de_de", "ja_jp", "es_es", "it_it").map {
                val stream = NetworkIdentityData::class.java
                    .getResourceAsStream("/assets/nexus_storage/lang/$it.json")!!
                stream.reader().use { reader ->
                    JsonParser.parseReader(reader).asJsonObject
                        .get("gui.nexus_storage.controller.default_name").asString
                }
            }
        }
    }
}

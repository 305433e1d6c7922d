package dev.caltalin.infrastructure.crafting

import dev.caltalin.domain.network.NetworkState
import dev.caltalin.infrastructure.extension.NexusExtensions
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.registry.NexusAttachments
import java.util.UUID
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.neoforged.neoforge.event.tick.ServerTickEvent

/**
 * A level's production: one binding for each network met there, found from any of its nodes. Each
 * server tick the recipe catalogue is refreshed (after a /reload it is built again, and the
 * extension registry's recipe revision follows), then every binding runs its network's jobs.
 */
class WorldProductionRuntime {
    /**
     * Keyed by network id and kept in insertion order, so the tick runs bindings in the order
     * their networks were first met here.
     */
    private val bindings = linkedMapOf<UUID, WorldProductionBinding>()

    /** The binding of the network holding position, which it is looked up from from then on; null where no network with an identity is. */
    fun at(level: ServerLevel, position: BlockPos): WorldProductionBinding? {
        // A position outside any network yields null before any binding is made.
        val network = level.getData(NexusAttachments.topology).networkAt(position) ?: return null
        val id = network.id ?: return null
        // locate runs on every lookup, even for an existing binding, so it always gets the latest
        // position asked and whether the network is online now.
        return bindings.getOrPut(id) { WorldProductionBinding(id, level, position) }.also { it.locate(position, network.state == NetworkState.ONLINE) }
    }

    /** Makes the binding of a network whose production was saved, as a node of it loads, so its jobs run on after a restart. */
    fun resume(level: ServerLevel, position: BlockPos) {
        val network = level.getData(NexusAttachments.topology).networkAt(position)?.id ?: return
        // The record is read and discarded. Only networks listed as saved get a binding made here;
        // others wait for a later lookup.
        if (network in CoreStorageData.get(level.server).production.saved) at(level, position)?.record
    }

    /** The binding of a network this level has met, or null. */
    fun known(network: UUID): WorldProductionBinding? = bindings[network]

    companion object {
        fun tick(event: ServerTickEvent.Post) {
            val server = event.server
            val catalog = server.overworld().getData(NexusAttachments.recipesCatalog)
            val revision = catalog.revision
            catalog.refresh(server)
            // refresh returns nothing, so a changed revision is the only sign that the catalogue
            // was rebuilt this tick.
            val reloaded = catalog.revision != revision
            if (reloaded) NexusExtensions.registry.recipeRevision()
            // The values are copied first, so bindings added while others tick do not disturb the
            // loop.
            server.allLevels.forEach { level -> level.getData(NexusAttachments.production).bindings.values.toList().forEach(WorldProductionBinding::tick) }
        }
    }
}

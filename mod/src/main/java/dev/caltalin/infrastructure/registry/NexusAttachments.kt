/*
 * Registers, under the "nexus_storage" namespace, the attachment types that hold the mod's runtime
 * objects on levels and on players. register has to be called with the mod event bus so the
 * deferred register takes effect. Each builder creates its object from a factory: some factories
 * use the holder they attach to, the rest ignore it. No type is given a serializer, so none of
 * these objects is saved with the level or the player. State that has to survive a restart lives
 * in CoreStorageData.
 */
package dev.caltalin.infrastructure.registry

import dev.caltalin.infrastructure.crafting.WorldProductionRuntime
import dev.caltalin.infrastructure.crafting.WorldRecipeCatalog
import dev.caltalin.infrastructure.extension.NexusServerAccess
import dev.caltalin.infrastructure.external.WorldExternalNetworks
import dev.caltalin.infrastructure.hardware.LoadedServers
import dev.caltalin.infrastructure.menu.PlayerTerminalTraffic
import dev.caltalin.infrastructure.menu.TerminalListingCache
import dev.caltalin.infrastructure.network.NetworkFabric
import dev.caltalin.infrastructure.network.NetworkTopology
import dev.caltalin.infrastructure.solar.SolarStructures
import dev.caltalin.infrastructure.transfer.WorldBoundaryService
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.player.Player
import net.neoforged.bus.api.IEventBus
import net.neoforged.neoforge.attachment.AttachmentType
import net.neoforged.neoforge.registries.DeferredRegister
import net.neoforged.neoforge.registries.NeoForgeRegistries

/** Data the mod attaches to levels (what spans every level, such as the network fabric, on the overworld) and to players (their terminal traffic). */
object NexusAttachments {
    private val attachments = DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "nexus_storage")

    /**
     * The holder is cast to ServerLevel, so attaching this type to a client level or to any other
     * holder throws ClassCastException; the same holds for topology and boundaries.
     */
    val networkFabric = attachments.register("network_fabric") { -> AttachmentType.builder { holder -> NetworkFabric((holder as ServerLevel).server) }.build() }
    val topology = attachments.register("topology") { -> AttachmentType.builder { holder -> NetworkTopology(holder as ServerLevel) }.build() }
    /**
     * These factories take no holder, so every level that asks for one gets a fresh object with
     * nothing tied to that level.
     */
    val solar = attachments.register("solar") { -> AttachmentType.builder { -> SolarStructures.Loaded() }.build() }
    internal val servers = attachments.register("servers") { -> AttachmentType.builder { -> LoadedServers() }.build() }
    val production = attachments.register("production") { -> AttachmentType.builder { -> WorldProductionRuntime() }.build() }

    internal val terminalListings = attachments.register("terminal_listings") { -> AttachmentType.builder { -> TerminalListingCache() }.build() }
    /**
     * Only players can hold this type; the cast fails for any other holder.
     */
    val terminalTraffic = attachments.register("terminal_traffic") { -> AttachmentType.builder { holder -> PlayerTerminalTraffic(holder as Player) }.build() }
    val externalNetworks = attachments.register("external_networks") { -> AttachmentType.builder { -> WorldExternalNetworks() }.build() }
    val boundaries = attachments.register("boundaries") { -> AttachmentType.builder { holder -> WorldBoundaryService((holder as ServerLevel).server) }.build() }
    val recipesCatalog = attachments.register("recipes_catalog") { -> AttachmentType.builder { -> WorldRecipeCatalog() }.build() }
    internal val api = attachments.register("api") { -> AttachmentType.builder { -> NexusServerAccess() }.build() }

    /**
     * Hooks the deferred register to the bus. Until this runs, the holders above resolve to
     * nothing.
     */
    fun register(bus: IEventBus) = attachments.register(bus)
}

package dev.caltalin.infrastructure.extension

import dev.caltalin.api.NexusExtension
import dev.caltalin.api.NexusMachineAdapter
import dev.caltalin.api.NexusObserver
import dev.caltalin.api.NexusRecipeSource
import dev.caltalin.api.NexusRegistrar
import dev.caltalin.api.NexusResourceType
import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionMachine
import dev.caltalin.api.production.ProductionRecipeOffer
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.integration.vanilla.VanillaMachines
import java.util.ServiceLoader
import java.util.UUID
import net.neoforged.neoforge.common.NeoForge
import net.neoforged.neoforge.event.tick.ServerTickEvent

/**
 * The extensions, loaded once: the program's own, declared as services of NexusExtension, then the
 * optional ones whose host mod is present. What they register forms the registry.
 */
object NexusExtensions {
    /**
     * Built on first access. Service-declared extensions come before the optional ones, so they
     * register first.
     */
    val extensions: List<NexusExtension> by lazy {
        ServiceLoader.load(NexusExtension::class.java, NexusExtension::class.java.classLoader).toList() + OptionalNexusExtensions.discover()
    }

    /**
     * If registration throws, for example on a duplicate id, the exception reaches whoever touched
     * the registry. The lazy value stays unset and is built again on the next access.
     */
    val registry: Registry by lazy { Registry(extensions) }

    /**
     * The listener is added when this object is first initialized, not when the mod loads.
     */
    init {
        // The events a tick gathered reach the observers once that tick is over.
        NeoForge.EVENT_BUS.addListener { event: ServerTickEvent.Post -> NexusServerAccess.get(event.server).dispatch() }
    }

    class Registry internal constructor(extensions: List<NexusExtension>) {
        private val resourceTypes = LinkedHashMap<ResourceTypeId, NexusResourceType>()
        private val capabilities = LinkedHashSet<ProductionCapabilityId>()
        /**
         * Sorted maps make adapters and sources answer in id string order, whatever order the
         * extensions registered them in.
         */
        private val machineAdapters = sortedMapOf<String, NexusMachineAdapter>()
        private val recipeSources = sortedMapOf<String, NexusRecipeSource>()
        private val observers = mutableListOf<NexusObserver>()
        private var revision = 0L

        init {
            // Registration is open only while the extensions run; a registrar kept and called later fails.
            var registering = true
            val registrar = object : NexusRegistrar {
                override fun resourceType(type: NexusResourceType) {
                    check(registering) { "Extension registration is closed" }
                    // putIfAbsent returns null only for a new id, so a second type under the same
                    // id throws.
                    require(resourceTypes.putIfAbsent(type.id, type) == null) { "Duplicate resource type: ${type.id}" }
                }
                override fun capability(id: ProductionCapabilityId) {
                    check(registering) { "Extension registration is closed" }
                    // A set, so the same capability registered twice counts once.
                    capabilities += id
                }
                override fun machineAdapter(id: String, adapter: NexusMachineAdapter) {
                    check(registering) { "Extension registration is closed" }
                    require(machineAdapters.putIfAbsent(id, adapter) == null) { "Duplicate machine adapter: $id" }
                }
                override fun recipeSource(id: String, source: NexusRecipeSource) {
                    check(registering) { "Extension registration is closed" }
                    require(recipeSources.putIfAbsent(id, source) == null) { "Duplicate recipe source: $id" }
                }
                override fun observer(observer: NexusObserver) {
                    check(registering) { "Extension registration is closed" }
                    observers += observer
                }
            }
            // The game's own workstations are registered before any extension's; adapters are still
            // asked in id order.
            registrar.machineAdapter("nexus_storage:vanilla", VanillaMachines)
            extensions.forEach { it.register(registrar) }
            registering = false
        }

        /** The machine an installed item is, asking the adapters in id order; null when none knows it. */
        fun machine(instance: UUID, key: ResourceKey): ProductionMachine? = machineAdapters.values.firstNotNullOfOrNull { it.adapt(instance, key) }

        fun observers(): Iterable<NexusObserver> = observers

        /** The resource type an extension registered under id, or null. */
        fun resourceType(id: ResourceTypeId): NexusResourceType? = resourceTypes[id]

        /** The recipes the sources offer, in source id order, for those of capabilities an extension registered. */
        fun recipes(capabilities: Set<ProductionCapabilityId>): List<ProductionRecipeOffer> =
            recipeSources.values.flatMap { it.recipes() }.filter { it.capability in capabilities && it.capability in this.capabilities }

        /** Bumps the revision of the extensions' recipes, after a catalog refresh, and returns it. */
        fun recipeRevision(): Long = Math.incrementExact(revision).also { revision = it }

        /** What a new storage core holds of each extension resource type. */
        fun storageCapacities(): Map<ResourceTypeId, Long> = resourceTypes.mapValues { it.value.capacity }
    }
}

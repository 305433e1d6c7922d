/*
 * Turns resource keys into display names, search matches and terminal rows. Names come from the
 * item or fluid codec by key type, else from the visual readout or the raw id. They are kept in an
 * access-ordered cache bounded by entry count and by an estimated byte weight.
 */
package dev.caltalin.infrastructure.menu

import dev.caltalin.api.platform.FluidResourceCodec
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.infrastructure.network.ResourceVisualReadout
import dev.caltalin.infrastructure.network.TerminalRow
import net.minecraft.core.HolderLookup
import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack
import net.neoforged.neoforge.fluids.FluidStack
import java.util.LinkedHashMap
import java.util.Locale

internal class TerminalResourceProjection(registries: HolderLookup.Provider) {
    private val items = ItemResourceCodec(registries)
    private val fluids = FluidResourceCodec(registries)
    // Access-ordered, so eviction drops the least recently used names first.
    private val names = LinkedHashMap<ResourceKey, Name>(16, 0.75f, true)
    /**
     * Running total of cached weights, adjusted on every insert and eviction so the byte limit is
     * checked without rescanning the map.
     */
    private var nameWeight = 0L

    fun name(key: ResourceKey): Component {
        names[key]?.let { return it.component }
        val component = when (key.type) {
            ResourceTypeId.ITEM -> items.stack(key).hoverName
            ResourceTypeId.FLUID -> fluids.stack(key).hoverName
            else -> ResourceVisualReadout.project(key)?.name ?: Component.literal(key.id)
        }.copy()
        // Estimate of 256 bytes overhead plus two per character; a 20-character id, empty
        // components and a 10-character name give 256 + 2 * 30 = 316.
        val weight = 256L +
            2L * (key.id.length + key.components.length + component.string.length)
        // A name heavier than the whole budget is returned but never cached, so the loop below
        // cannot empty the map and still not fit it.
        if (weight <= NAME_CACHE_BYTES) {
            // Evicts the least recently used entries until there is room for one more entry and
            // its weight fits.
            while (names.size >= NAME_CACHE_ENTRIES || nameWeight + weight > NAME_CACHE_BYTES) {
                val eldest = names.entries.iterator()
                nameWeight -= eldest.next().value.weight
                eldest.remove()
            }
            names[key] = Name(component, weight)
            nameWeight += weight
        }
        return component
    }

    /**
     * Every non-blank space-separated term must match, so a blank query matches every key.
     */
    fun matches(key: ResourceKey, query: String): Boolean = query.split(' ')
        .filter(String::isNotBlank)
        .all { term ->
            if (term.startsWith('@')) {
                // Terms starting with '@' test only the part of the id before the colon, so
                // @example matches example:stone.
                key.id.substringBefore(':').contains(term.drop(1))
            } else {
                // The id is tested first, so a name is resolved and cached only when the id does
                // not already match.
                key.id.contains(term) ||
                    name(key).string.lowercase(Locale.ROOT).contains(term)
            }
        }

    /**
     * A null entry becomes an empty placeholder row with amount 0; otherwise only the stack
     * matching the key type is filled and the other stays EMPTY.
     */
    fun row(index: Int, entry: TerminalEntry?): TerminalRow = if (entry == null) TerminalRow(
        index = index,
        item = ItemStack.EMPTY,
        amount = 0,
    ) else TerminalRow(
        index = index,
        item = if (entry.key.type == ResourceTypeId.ITEM) items.stack(entry.key) else ItemStack.EMPTY,
        amount = entry.amount,
        producible = entry.producible,
        jobState = entry.state,
        job = entry.job,
        fluid = if (entry.key.type == ResourceTypeId.FLUID) fluids.stack(entry.key) else FluidStack.EMPTY,
        completed = entry.completed,
        total = entry.total,
        visual = ResourceVisualReadout.project(entry.key),
    )

    private data class Name(val component: Component, val weight: Long)

    companion object {
        private const val NAME_CACHE_ENTRIES = 8_192
        private const val NAME_CACHE_BYTES = 4 * 1024 * 1024L
    }
}

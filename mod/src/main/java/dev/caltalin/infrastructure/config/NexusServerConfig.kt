/*
 * Defines every setting on one shared builder and builds the spec last; Kotlin initialises the
 * object's properties from top to bottom, so a setting declared below spec would not be part of
 * it. snapshot copies the current values into a NexusConfiguration on each call.
 */
package dev.caltalin.infrastructure.config

import dev.caltalin.api.NexusConfiguration
import net.neoforged.neoforge.common.ModConfigSpec

/** The server settings: capacities and transfer rates given to new records, and production settings. */
object NexusServerConfig {
    private val builder = ModConfigSpec.Builder()

    val energyCapacity: ModConfigSpec.LongValue = builder.defineInRange("energyCapacity", 1_000_000L, 1L, Long.MAX_VALUE)
    /**
     * Capped at Int.MAX_VALUE, unlike the capacities, so the value always converts to an Int.
     */
    val energyTransfer: ModConfigSpec.LongValue = builder.defineInRange("energyTransfer", 10_000L, 1L, Int.MAX_VALUE.toLong())
    val coreCapacity: ModConfigSpec.LongValue = builder.defineInRange("coreCapacity", 65_536L, 1L, Long.MAX_VALUE)
    val fluidCapacity: ModConfigSpec.LongValue = builder.defineInRange("fluidCapacity", 256_000L, 1L, Long.MAX_VALUE)
    /**
     * The only numeric setting allowed to be 0.
     */
    val vanillaCookingEnergy: ModConfigSpec.LongValue = builder.defineInRange("vanillaCookingEnergy", 2_000L, 0L, Long.MAX_VALUE)
    val persistentRecipeCache: ModConfigSpec.BooleanValue = builder.define("persistentRecipeCache", true)

    val spec: ModConfigSpec = builder.build()

    fun snapshot(): NexusConfiguration = NexusConfiguration(
        energyCapacity.get(), energyTransfer.get(), coreCapacity.get(), fluidCapacity.get(), vanillaCookingEnergy.get(),
    )
}

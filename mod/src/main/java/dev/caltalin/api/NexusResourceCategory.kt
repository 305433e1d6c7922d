package dev.caltalin.api

/** The broad kinds of resource a filter button stands for, each drawn with its own icon. */
enum class NexusResourceCategory { ITEM, FLUID, CHEMICAL, HEAT, OTHER }

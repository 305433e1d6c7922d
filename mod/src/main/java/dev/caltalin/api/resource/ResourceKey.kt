package dev.caltalin.api.resource

/**
 * Identifies one resource: its type, its registry id and its encoded components (empty when the
 * resource has none). Two keys are the same resource only when all three match.
 */
data class ResourceKey(val type: ResourceTypeId, val id: String, val components: String = "") {
    init {
        // Only id is checked; components can be any string.
        require(ID.matches(id)) { "Invalid resource id: $id" }
    }

    /**
     * Components follow the id with no separator, e.g. "minecraft:item/minecraft:stone" followed
     * by the base64.
     */
    override fun toString(): String = if (components.isEmpty()) "$type/$id" else "$type/$id$components"

    private companion object {
        val ID = Regex("[a-z0-9_.-]+:[a-z0-9_./-]+")
    }
}

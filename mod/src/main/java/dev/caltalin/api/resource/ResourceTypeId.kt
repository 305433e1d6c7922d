package dev.caltalin.api.resource

/** Names a kind of resource; the set is open, so extensions can add their own types. */
@JvmInline
value class ResourceTypeId(val value: String) {
    init {
        require(ID.matches(value)) { "Invalid resource type id: $value" }
    }

    override fun toString(): String = value

    companion object {
        /**
         * This is the same pattern ResourceKey uses for resource ids.
         */
        private val ID = Regex("[a-z0-9_.-]+:[a-z0-9_./-]+")
        /**
         * These built-in types always exist; extensions add others.
         */
        val ITEM = ResourceTypeId("minecraft:item")
        val FLUID = ResourceTypeId("minecraft:fluid")
    }
}

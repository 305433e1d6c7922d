package dev.caltalin.api.production

/** Names what a machine can do, such as smelting; recipes ask for one capability. */
@JvmInline
value class ProductionCapabilityId(val value: String) {
    init {
        // It must match namespace:path, e.g. "example:smelting" passes, while "Smelting" fails on
        // the uppercase letter and the missing colon.
        require(Regex("[a-z0-9_.-]+:[a-z0-9_./-]+").matches(value)) { "Invalid capability id: $value" }
    }

    override fun toString(): String = value
}

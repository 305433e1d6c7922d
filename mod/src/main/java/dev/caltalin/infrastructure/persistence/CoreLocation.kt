package dev.caltalin.infrastructure.persistence

import net.minecraft.core.BlockPos
import net.minecraft.nbt.CompoundTag
import net.minecraft.world.level.Level

/** Where a record's holder stands: its dimension and block position. A record is claimed by one location. */
data class CoreLocation(val dimension: String, val position: BlockPos) {
    fun write(): CompoundTag = CompoundTag().apply {
        putString("dimension", dimension)
        // BlockPos.asLong packs the position into one long, and read unpacks it with BlockPos.of.
        putLong("position", position.asLong())
    }

    companion object {
        /**
         * The dimension is stored as its resource location text, for example
         * "minecraft:overworld".
         */
        fun at(level: Level, position: BlockPos): CoreLocation = CoreLocation(level.dimension().location().toString(), position)

        fun read(tag: CompoundTag): CoreLocation = CoreLocation(tag.getString("dimension"), BlockPos.of(tag.getLong("position")))
    }
}

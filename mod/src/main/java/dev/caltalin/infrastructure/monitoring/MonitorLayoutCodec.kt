/*
 * Moves a monitor wall's layout over the network through a FriendlyByteBuf and into saved NBT. On
 * the wire it writes width, height and tile count as varints, then each tile's kind followed by x,
 * y, width and height. read bounds the count before building the list. In NBT each tile is a
 * compound with its kind stored by name.
 */
package dev.caltalin.infrastructure.monitoring

import dev.caltalin.domain.monitoring.MonitorLayout
import dev.caltalin.domain.monitoring.MonitorTile
import dev.caltalin.domain.monitoring.MonitorWidget
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.Tag
import net.minecraft.network.FriendlyByteBuf

/** A monitor wall's layout on the wire and in saved data. */
object MonitorLayoutCodec {
    fun write(buffer: FriendlyByteBuf, value: MonitorLayout) {
        buffer.writeVarInt(value.width); buffer.writeVarInt(value.height); buffer.writeVarInt(value.tiles.size)
        value.tiles.forEach {
            // The field order here must match the constructor arguments read back in read.
            buffer.writeEnum(it.kind); buffer.writeVarInt(it.x); buffer.writeVarInt(it.y); buffer.writeVarInt(it.width); buffer.writeVarInt(it.height)
        }
    }

    fun read(buffer: FriendlyByteBuf): MonitorLayout {
        val width = buffer.readVarInt()
        val height = buffer.readVarInt()
        val count = buffer.readVarInt()
        // Tiles never overlap, so a wall holds at most one tile per cell.
        require(count in 0..width.toLong() * height) { "Invalid monitor tile count: $count" }
        // The earlier bound caps the allocation at the wall's area. For width 3 and height 2 it
        // allows 0 to 6 tiles. The product is taken as Long so that large sizes cannot overflow
        // Int. The tile coordinates themselves are not checked.
        val tiles = List(count) {
            MonitorTile(buffer.readEnum(MonitorWidget::class.java), buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt())
        }
        return MonitorLayout(width, height, tiles)
    }

    fun save(value: MonitorLayout): CompoundTag = CompoundTag().apply {
        putInt("width", value.width)
        putInt("height", value.height)
        put("tiles", ListTag().apply {
            value.tiles.forEach {
                add(CompoundTag().apply {
                    // Here the kind is saved by name, while the wire form from writeEnum uses the
                    // ordinal.
                    putString("kind", it.kind.name); putInt("x", it.x); putInt("y", it.y); putInt("width", it.width); putInt("height", it.height)
                })
            }
        })
    }

    fun load(tag: CompoundTag): MonitorLayout {
        val tiles = tag.getList("tiles", Tag.TAG_COMPOUND.toInt()).map {
            val tile = it as CompoundTag
            // An unknown kind name makes valueOf throw, which fails the whole load.
            MonitorTile(MonitorWidget.valueOf(tile.getString("kind")), tile.getInt("x"), tile.getInt("y"), tile.getInt("width"), tile.getInt("height"))
        }
        return MonitorLayout(tag.getInt("width"), tag.getInt("height"), tiles)
    }
}

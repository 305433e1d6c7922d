package dev.caltalin.domain.monitoring

/** What a monitor tile shows. */
enum class MonitorWidget { MEMORY, STORAGE, ENERGY, POWER, ENERGY_HISTORY, POWER_HISTORY, JOBS, SERVERS, MACHINES, DIAGNOSTICS }

/** One widget placed on a monitor wall's grid, covering width × height cells from x, y. */
data class MonitorTile(val kind: MonitorWidget, val x: Int, val y: Int, val width: Int = 1, val height: Int = 1) {
    /**
     * Ranges are half-open, e.g. x 2 with width 3 covers cells 2, 3 and 4.
     */
    fun contains(x: Int, y: Int): Boolean = x in this.x until this.x + width && y in this.y until this.y + height

    /**
     * Tiles that only share an edge do not overlap, e.g. one at x 0 with width 2 and one at x 2.
     */
    fun overlaps(other: MonitorTile): Boolean =
        x < other.x + other.width && other.x < x + width && y < other.y + other.height && other.y < y + height
}

/** The tiles of a monitor wall of width × height cells; tiles lie inside the grid and never overlap. */
data class MonitorLayout(val width: Int, val height: Int, val tiles: List<MonitorTile> = emptyList()) {
    init {
        // Only the size is checked here; tiles are checked by valid.
        require(width >= 1 && height >= 1) { "Invalid monitor layout size" }
    }

    fun fits(tile: MonitorTile): Boolean =
        tile.width >= 1 && tile.height >= 1 && tile.x >= 0 && tile.y >= 0 && tile.x + tile.width <= width && tile.y + tile.height <= height

    /** True when every tile fits and none overlaps another. */
    fun valid(): Boolean = tiles.withIndex().all { (index, tile) ->
        fits(tile) && tiles.withIndex().none { (other, it) -> other != index && it.overlaps(tile) }
    }

    /** The layout with tile at index, or null when it leaves the grid or overlaps another tile. */
    fun replacing(index: Int, tile: MonitorTile): MonitorLayout? {
        // An index out of range gives null instead of throwing.
        if (index !in tiles.indices) return null
        // Replaces on a copied list, so this layout is unchanged whatever the outcome.
        return copy(tiles = tiles.toMutableList().also { it[index] = tile }).takeIf { it.valid() }
    }
}

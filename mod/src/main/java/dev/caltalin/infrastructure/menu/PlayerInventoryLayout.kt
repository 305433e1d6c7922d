package dev.caltalin.infrastructure.menu

/** Where a menu puts the player's inventory: nine columns of 16-pixel slots, 19 pixels apart. */
object PlayerInventoryLayout {
    /**
     * Eight 19-pixel steps plus one 16-pixel slot: 168; width 176 centres at offset 4.
     */
    private const val SPAN = 8 * 19 + 16

    /** The x of the first column that centres the nine columns in width, moved by offset. */
    fun centeredX(offset: Int, width: Int): Int = offset + (width - SPAN) / 2
}

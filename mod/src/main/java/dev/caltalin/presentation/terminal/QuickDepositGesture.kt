package dev.caltalin.presentation.terminal

import dev.caltalin.infrastructure.menu.NexusTerminalMenu

/**
 * A shift-drag over inventory slots, by index into the menu's slots: it begins on one slot and
 * visits more while the button is held; each tick quick-moves the visited slots that hold
 * something, each slot once per gesture. After the release, the next tick moves what is left and
 * forgets the gesture.
 */
class QuickDepositGesture {
    /**
     * Visit order is kept so slots are moved in the order the drag reached them.
     */
    private val visited = LinkedHashSet<Int>()
    private val moved = HashSet<Int>()
    var dragging = false
        private set

    fun begin(slotIndex: Int) {
        clear()
        dragging = true
        visit(slotIndex)
    }

    fun visit(slotIndex: Int) {
        if (dragging) visited += slotIndex
    }

    fun release() {
        dragging = false
    }

    fun clear() {
        release()
        visited.clear()
        moved.clear()
    }

    fun tick(menu: NexusTerminalMenu, move: (Int) -> Unit) {
        // A slot is marked moved before its move runs, so it moves once per gesture even if it
        // fills again; indices outside the menu's slots are skipped.
        visited.filter { it !in moved && menu.slots.getOrNull(it)?.hasItem() == true }.forEach { moved += it; move(it) }
        // The tick after release still moves what is left, then forgets the gesture.
        if (!dragging) clear()
    }
}

package dev.caltalin.domain.signage

/** The text of an information panel: exactly eight lines and one RGB colour. */
data class PanelDocument(val lines: List<String> = List(LINES) { "" }, val color: Int = DEFAULT_COLOR) {
    // The default, eight empty lines in DEFAULT_COLOR, passes every check.
    init {
        require(lines.size == LINES) { "A panel document has $LINES lines, not ${lines.size}" }
        require(lines.all(::validLine)) { "Invalid panel line" }
        // Colour is 24-bit RGB with no alpha byte: 0xFFFFFF passes, while -1 (0xFFFFFFFF as an
        // Int) fails.
        require(color in 0..0xFFFFFF) { "Invalid panel colour: $color" }
    }

    companion object {
        const val LINES = 8
        const val MAX_LINE_LENGTH = 64
        const val DEFAULT_COLOR = 0xE8ECEE

        /** At most 64 characters and no control characters, so a line always fits writeUtf(line, 64). */
        fun validLine(line: String): Boolean = line.length <= MAX_LINE_LENGTH && line.none(Char::isISOControl)
    }
}

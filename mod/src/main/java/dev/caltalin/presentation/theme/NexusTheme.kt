/*
 * Holds shared design tokens, grouped by use in nested objects: colors as packed ARGB ints, and
 * sizes, spacings, durations and weights as plain ints. Some tokens alias others, so changing a
 * base value also moves its dependents.
 */
package dev.caltalin.presentation.theme

object NexusTheme {
    object Background {
        /**
         * 0xFF… literals exceed Int.MAX_VALUE, so Kotlin types them as Long; toInt() keeps the low
         * 32 bits, giving a negative Int with the same ARGB bits.
         */
        val void = 0xFF050B10.toInt()
        val base = 0xFF08121A.toInt()
        val elevated = 0xFF0B1822.toInt()
        val surface = 0xFF0E1D28.toInt()
        val overlay = 0xFF122532.toInt()
    }

    object Panel {
        val default = 0xFF0A1720.toInt()
        val hover = 0xFF0D202C.toInt()
        val active = 0xFF102A38.toInt()
        val selected = 0xFF12384A.toInt()
        /**
         * These can be const because an alpha of 0x08 or 0x18 keeps the literal within Int; sheen
         * is nearly transparent.
         */
        const val sheen = 0x0898E9FF
        const val shade = 0x18000000
    }

    object Border {
        val subtle = 0xFF183442.toInt()
        val default = 0xFF205064.toInt()
        val strong = 0xFF28718B.toInt()
        val accent = 0xFF20C8F4.toInt()
    }

    object Accent {
        val primary = 0xFF19C7F2.toInt()
        val bright = 0xFF42D9FF.toInt()
        val muted = 0xFF1286A8.toInt()
        val dark = 0xFF0A5067.toInt()
        /**
         * Same RGB as primary at alpha 0x66, about 40% opacity.
         */
        const val glow = 0x6619C7F2
    }

    object Text {
        val primary = 0xFFE7F1F5.toInt()
        val secondary = 0xFF9CB1BC.toInt()
        val tertiary = 0xFF687F8B.toInt()
        val disabled = 0xFF43545D.toInt()
        val accent = 0xFF45D8FF.toInt()
    }

    object Status {
        val success = 0xFF3DDA87.toInt()
        val warning = 0xFFE7B94B.toInt()
        val error = 0xFFEF5C68.toInt()
        val info = 0xFF38BDF8.toInt()
    }

    object Resource {
        val energy = 0xFF31D5FF.toInt()
        val item = 0xFFB7CAD3.toInt()
        val fluid = 0xFF3FA9F5.toInt()
        val chemical = 0xFFA77BF3.toInt()
    }

    object Radius {
        const val none = 0
        const val xs = 2
        const val sm = 3
        const val md = 4
        const val lg = 6
        const val xl = 8
    }

    object Spacing {
        const val none = 0
        const val xxs = 2
        const val xs = 4
        const val sm = 6
        const val md = 8
        const val lg = 12
        const val xl = 16
        const val xxl = 20
        const val section = 24
        const val page = 32
    }

    object Typography {
        /**
         * xs through title are sizes, while regular, medium and semibold follow the numeric weight
         * scale where 400 is normal.
         */
        const val xs = 8
        const val sm = 9
        const val md = 11
        const val lg = 13
        const val xl = 16
        const val title = 20
        const val regular = 400
        const val medium = 500
        const val semibold = 600
    }

    object ControlHeight {
        const val xs = 16
        /**
         * Alias of Spacing.xxl (20), so changing that spacing changes this height.
         */
        const val sm = Spacing.xxl
        const val md = 24
        const val lg = 30
        const val xl = 36
    }

    object Motion {
        const val fastMillis = 80
        const val normalMillis = 140
        const val slowMillis = 220
    }

    object Material {
        const val textureSize = 64
        const val texturedPanelMinimum = 32
        /**
         * Alphas of 0x18 and 0x24 keep these within Int, so they are const, unlike the opaque
         * colors below.
         */
        const val lipLight = 0x188CA3AC
        const val lipShadow = 0x24000000
        val body = 0xFF151D23.toInt()
        val frame = 0xFF33444C.toInt()
        val bolt = 0xFF8CABB5.toInt()
    }

    object Stroke {
        const val border = 1
        const val accent = 1
    }

    object Connection {
        const val thin = 1
        const val strong = 2
    }

    object Scrollbar {
        /**
         * Alias of Spacing.sm, so the bar is 6 wide.
         */
        const val width = Spacing.sm
        const val minimumThumb = 12
    }

    object Icon {
        /**
         * Tracks Typography.xl, which is 16.
         */
        const val size = Typography.xl
        const val actionSize = 10
        const val stroke = 2
    }
}

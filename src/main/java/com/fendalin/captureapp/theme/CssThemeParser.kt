package com.fendalin.captureapp.theme

import android.util.Log
import java.util.regex.Pattern

/**
 * Parses CSS custom property block (e.g. --tstp-bg: #0d1a0d;) into ARGB ints.
 */
object CssThemeParser {
    private const val TAG = "CssThemeParser"

    /** Order: bg, surface, accent, text. */
    val PRIMARY_COLOR_KEYS = listOf("bg", "surface", "accent", "text")
    /**
     * Names are only lowercase letters and underscores, so a hyphenated name like
     * --tstp-on-surface never matches. Values such as rgb(...) match here but parseHex rejects
     * them.
     */
    private val VAR_PATTERN = Pattern.compile("""--tstp-([a-z_]+):\s*([#\w\d(),.% ]+);""")

    /**
     * Parse CSS custom properties. Returns map of name (e.g. "bg") -> ARGB int.
     */
    fun parse(css: String): Map<String, Int> {
        if (css.isBlank()) return emptyMap()
        val out = mutableMapOf<String, Int>()
        val matcher = VAR_PATTERN.matcher(css)
        while (matcher.find()) {
            val key = matcher.group(1) ?: continue
            val value = matcher.group(2)?.trim() ?: continue
            // A later declaration of the same name overwrites an earlier one.
            parseHex(value)?.let { out[key] = it } ?: run {
                Log.v(TAG, "Skip unparseable value for --tstp-$key: $value")
            }
        }
        return out
    }

    /**
     * From a color map, build the 4 colors used for CSS theme gradient: bg, surface, accent, text.
     * If insufficient keys, pads with the last found color; if none of the keys is present,
     * repeats the first value of the map.
     */
    fun primaryColorsList(colorMap: Map<String, Int>): List<Int> {
        if (colorMap.isEmpty()) return emptyList()
        val list = PRIMARY_COLOR_KEYS.mapNotNull { colorMap[it] }
        return when {
            list.isEmpty() -> {
                colorMap.values.firstOrNull()?.let { listOf(it, it, it, it) } ?: emptyList()
            }
            list.size >= 4 -> list.take(4)
            list.size == 1 -> listOf(list[0], list[0], list[0], list[0])
            else -> list + (1..4 - list.size).map { list.last() }
        }
    }

    private fun parseHex(value: String): Int? {
        val hex = value.trim().removePrefix("#").replace(" ", "")
        if (hex.length != 6 && hex.length != 8) return null
        return try {
            val long = hex.toLong(16)
            // Six digits get full alpha: 0d1a0d becomes 0xFF0D1A0D. Eight digits are read as
            // RRGGBBAA, as in CSS, and reordered to AARRGGBB.
            if (hex.length == 6) (0xFF000000L or long).toInt() else (((long and 0xFFL) shl 24) or (long ushr 8)).toInt()
        } catch (e: Exception) {
            null
        }
    }
}

package com.fendalin.captureapp.theme

import android.graphics.Color
import androidx.core.graphics.ColorUtils

/** Picks readable text for a background colour. */
object ColorContrastUtils {
    /** Black on light backgrounds, white on dark ones (by WCAG contrast ratio). */
    fun contrastTextColor(color: Int): Int {
        val opaque = ColorUtils.setAlphaComponent(color, 255)
        return if (ColorUtils.calculateContrast(Color.BLACK, opaque) >= ColorUtils.calculateContrast(Color.WHITE, opaque)) Color.BLACK else Color.WHITE
    }
}

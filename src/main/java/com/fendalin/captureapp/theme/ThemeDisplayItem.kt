/*
 * Holds a theme's id, version and primary colors for display.
 */
package com.fendalin.captureapp.theme

data class ThemeDisplayItem(
    val id: String,
    val version: String,
    val primaryColors: List<Int>,
)

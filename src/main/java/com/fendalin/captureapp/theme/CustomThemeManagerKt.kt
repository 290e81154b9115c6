package com.fendalin.captureapp.theme

/**
 * This internal constant is visible to every file in this package.
 */
internal const val TAG = "CustomThemeManager"

internal const val CUSTOM_THEMES_INDEX = "custom_themes_index.json"

/**
 * Relative to filesDir.
 */
internal const val CUSTOM_THEMES_DIR = "themes/custom"

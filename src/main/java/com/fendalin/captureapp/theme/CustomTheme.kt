package com.fendalin.captureapp.theme

/**
 * A user-defined custom theme.
 */
data class CustomTheme(
    val id: String,
    val name: String,
    val primaryColor: String,
    val surfaceColor: String,
    val onSurfaceColor: String,
    val accentColor: String
)

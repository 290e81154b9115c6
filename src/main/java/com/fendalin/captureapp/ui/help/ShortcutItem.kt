/*
 * Holds the three display strings for one help row.
 */
package com.fendalin.captureapp.ui.help

data class ShortcutItem(
    val keys: String,
    val action: String,
    val description: String
)

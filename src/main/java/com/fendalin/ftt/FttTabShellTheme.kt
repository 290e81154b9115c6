/*
 * MainActivity calls applyNow before it sets its content layout.
 */
package com.fendalin.ftt

object FttTabShellTheme {
    fun applyNow()  = Unit
}

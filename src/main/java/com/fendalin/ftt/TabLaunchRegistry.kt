/*
 * Offers a parameterless register call that returns Unit with no side effects.
 */
package com.fendalin.ftt

object TabLaunchRegistry {
    fun register() = Unit
}

/*
 * Offers a parameterless init call that returns Unit with no side effects.
 */
package com.fendalin.ftt

object FttToolbarHelper  { fun init() = Unit }

/*
 * Supplies a fixed base URL pointing at a port on the loopback interface.
 */
package com.fendalin.ftt

object FttApiBase {
    val apiBaseUrl: String get() = "http://127.0.0.1:8760"
}

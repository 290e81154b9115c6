/*
 * Ranks caller tiers from TRIAL 0 up to DEVELOPER 4. Parsing ignores case, and any unknown string
 * becomes TRIAL.
 */
package com.fendalin.captureapp.policy

enum class TierLevel(val rank: Int) {
    TRIAL(0), USER(1), PRO(2), ADMIN(3), DEVELOPER(4);

    companion object {
        fun fromString(s: String) = when (s.lowercase()) {
            "developer" -> DEVELOPER
            "admin" -> ADMIN
            "pro" -> PRO
            "user" -> USER
            else -> TRIAL
        }
    }
}

/*
 * Holds the id, email and name of a user profile.
 */
package com.fendalin.captureapp.notes

data class ProfileResponse(
    val id: String,
    val email: String,
    val name: String
)

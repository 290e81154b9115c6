package com.fendalin.captureapp.home

/**
 * Single update entry for the app.
 */
data class AppNewsItem(
    val date: String,
    val title: String,
    val body: String
)

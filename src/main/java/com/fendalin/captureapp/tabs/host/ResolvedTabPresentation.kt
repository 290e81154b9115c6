package com.fendalin.captureapp.tabs.host

/**
 * Where [TabPresentationResolver] decides a tab opens: inside the main shell, or as its own
 * standalone [android.app.Activity].
 */
enum class ResolvedTabPresentation {
    MAIN_SHELL,
    STANDALONE_ACTIVITY,
}

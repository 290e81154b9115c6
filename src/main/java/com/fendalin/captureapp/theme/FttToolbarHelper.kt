package com.fendalin.captureapp.theme

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.fendalin.captureapp.R

/**
 * Makes a tool screen's toolbar its action bar. The title follows the tool title mode
 * (screen, app or both) and the up arrow the tool screen nav mode, both from Theme Manager settings.
 */
object FttToolbarHelper {
    fun setup(activity: AppCompatActivity, toolbar: Toolbar, title: String) {
        val prefs = ThemeManagerPreferences(activity)
        activity.setSupportActionBar(toolbar)
        val appName = activity.getString(R.string.app_name)
        when (prefs.toolToolbarTitleMode) {
            ThemeManagerPreferences.TOOL_TITLE_SCREEN -> toolbar.title = title
            ThemeManagerPreferences.TOOL_TITLE_APP -> toolbar.title = appName
            else -> { toolbar.title = title; toolbar.subtitle = appName }
        }
        val up = prefs.toolScreenToolbarNavMode != ThemeManagerPreferences.TOOLBAR_NAV_NONE
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(up)
        if (up) toolbar.setNavigationOnClickListener { activity.onBackPressedDispatcher.onBackPressed() }
    }
}

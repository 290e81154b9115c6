package com.fendalin.captureapp.theme

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the tool screens: stacks the tab shell overlays on the theme before the subclass inflates
 * its layout, and re-applies the saved Theme Manager colours once the content is in place.
 */
open class FttThemedAppCompatActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FttTabShellTheme.applyNow(this)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        ThemeApplyCoordinator.applySavedTheme(this, javaClass.simpleName)
    }
}

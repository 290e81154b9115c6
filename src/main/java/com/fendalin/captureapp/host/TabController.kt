package com.fendalin.captureapp.host

import android.view.View

/**
 * TabController
 *
 * Contract every tab must implement. Each tab is responsible for its own
 * UI, state, and lifecycle.
 */
interface TabController {

    /**
     * Binds the tab's views, adapters and listeners.
     */
    fun bind(tabView: View)

    /** Whether [bind] has already been called for this tab. */
    val isBound: Boolean

    /**
     * Called when this tab becomes the visible tab.
     */
    fun onTabSelected()

    /**
     * Called when navigating away from this tab.
     */
    fun onTabDeselected() {}

    /**
     * Lifecycle hooks default to no-ops so a tab overrides only the ones it needs. onTabSelected
     * has no default, so every implementation must supply it.
     */
    fun onResume()   {}

    fun onPause()    {}

    fun onDestroy()  {}

    /**
     * Called when the configuration has been refreshed.
     */
    fun onConfigRefreshed() {}

    /**
     * Called when a permission has been granted or denied.
     * @param permission The permission name.
     * @param granted Whether the permission was granted.
     */
    fun onPermissionResult(permission: String, granted: Boolean) {}
}

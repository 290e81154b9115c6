/*
 * Gives each tab a shared way to show and hide its loading, error, empty-state and lock views, a
 * title header, a header action button and swipe-to-refresh. The host calls bind once per tab
 * view; bind looks up the shared views by id into nullable fields, then calls the subclass hook
 * bindTabContent to bind the tab's own views. After that, the helper methods change only these
 * cached views through safe calls, so before binding, or when a layout lacks an id, they do
 * nothing. Every helper catches its own exceptions and logs them instead of throwing.
 */
package com.fendalin.captureapp.host

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.card.MaterialCardView
import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger

/**
 * BaseTabController
 *
 * Abstract implementation of [TabController] that provides common functionality
 * for showing loading states, error banners, empty states, and lock overlays.
 */
abstract class BaseTabController(
    protected val appHost: AppHost
) : TabController {

    companion object {
        /**
         * Tag passed to AppLogger for every error this class logs.
         */
        private const val TAG = "BaseTabController"
    }

    /**
     * Set only after both the base views and the subclass content have bound without throwing.
     */
    private var _isBound = false

    // ─── Cached view references ───
    protected var tabHeaderCard: MaterialCardView? = null
    protected var tabTitleText: TextView? = null
    protected var tabSubtitleText: TextView? = null
    protected var loadingOverlay: View? = null
    protected var errorBannerCard: View? = null
    protected var errorBannerText: TextView? = null
    protected var errorBannerDismiss: ImageButton? = null
    protected var emptyStateContainer: View? = null
    protected var emptyStateTitle: TextView? = null
    protected var emptyStateSubtitle: TextView? = null
    protected var emptyStateIcon: ImageView? = null
    protected var tabLockOverlay: View? = null
    protected var tabLockMessage: TextView? = null
    protected var tabSwipeRefresh: SwipeRefreshLayout? = null
    protected var tabHeaderActionBtn: ImageButton? = null

    override val isBound: Boolean get() = _isBound

    /**
     * The views are looked up in the order written. If one lookup throws, for example a failed
     * cast to the field's type, the rest are skipped and stay null. The error is logged only, so
     * bind still goes on to bindTabContent.
     */
    private fun bindBaseChrome(tabView: View) {
        try {
            tabHeaderCard        = tabView.findViewById(R.id.tabHeaderCard)
            tabTitleText         = tabView.findViewById(R.id.tabHeaderTitle)
            tabSubtitleText      = tabView.findViewById(R.id.tabHeaderSubtitle)
            tabHeaderActionBtn   = tabView.findViewById(R.id.tabHeaderActionBtn)
            loadingOverlay       = tabView.findViewById(R.id.loadingOverlay)
            errorBannerCard      = tabView.findViewById(R.id.errorBannerCard)
            errorBannerText      = tabView.findViewById(R.id.errorBannerText)
            errorBannerDismiss   = tabView.findViewById(R.id.errorBannerDismiss)
            emptyStateContainer  = tabView.findViewById(R.id.emptyStateContainer)
            emptyStateTitle      = tabView.findViewById(R.id.emptyStateTitle)
            emptyStateSubtitle   = tabView.findViewById(R.id.emptyStateSubtitle)
            emptyStateIcon       = tabView.findViewById(R.id.emptyStateIcon)
            tabLockOverlay       = tabView.findViewById(R.id.tabLockOverlay)
            tabLockMessage       = tabView.findViewById(R.id.tabLockMessage)
            tabSwipeRefresh      = tabView.findViewById(R.id.tabSwipeRefresh)
        } catch (e: Exception) {
            AppLogger.error(TAG, "bindBaseChrome: ${e.message}")
        }
    }

    /**
     * A second call after a successful bind does nothing. If bindTabContent throws, the host's
     * crash screen is shown and _isBound stays false, so a later bind runs the whole binding
     * again.
     */
    final override fun bind(tabView: View) {
        try {
            if (_isBound) return
            bindBaseChrome(tabView)
            bindTabContent(tabView)
            // This is set last so a partial failure does not mark the tab as bound.
            _isBound = true
        } catch (e: Exception) {
            appHost.showCrashScreen(e, "BaseTabController.bind")
        }
    }

    // ─── Custom binding for subclasses ───
    /**
     * Called after base chrome views are resolved.
     * Subclasses must implement this to find their specific views and handlers.
     */
    protected abstract fun bindTabContent(tabView: View)

    // ─── Default no-op overrides ───
    override fun onTabSelected()                                       {}
    override fun onTabDeselected()                                     {}
    override fun onResume()                                            {}
    override fun onPause()                                             {}
    override fun onDestroy()                                           {}
    override fun onConfigRefreshed()                                   {}
    override fun onPermissionResult(permission: String, granted: Boolean) {}

    // ─── Convenience helpers ───

    fun setTitle(title: String, subtitle: String? = null) {
        try {
            tabTitleText?.text = title
            if (subtitle != null) {
                tabSubtitleText?.text = subtitle
                tabSubtitleText?.visibility = View.VISIBLE
            } else {
                tabSubtitleText?.visibility = View.GONE
            }
        } catch (e: Exception) {
            AppLogger.error(TAG, "setTitle: ${e.message}")
        }
    }

    fun showLoading(show: Boolean) {
        try {
            loadingOverlay?.visibility = if (show) View.VISIBLE else View.GONE
        } catch (e: Exception) {
            AppLogger.error(TAG, "showLoading: ${e.message}")
        }
    }

    /**
     * Each call replaces the dismiss button's click listener. When onRetry is given, tapping the
     * button runs it and does not hide the banner; the caller must call hideErrorBanner. Without
     * onRetry, the tap just hides the banner.
     */
    fun showErrorBanner(msg: String, onRetry: (() -> Unit)? = null) {
        try {
            errorBannerText?.text = msg
            errorBannerDismiss?.setOnClickListener {
                if (onRetry != null) onRetry() else hideErrorBanner()
            }
            errorBannerCard?.visibility = View.VISIBLE
        } catch (e: Exception) {
            AppLogger.error(TAG, "showErrorBanner: ${e.message}")
        }
    }

    fun hideErrorBanner() {
        try {
            errorBannerCard?.visibility = View.GONE
        } catch (e: Exception) {
            AppLogger.error(TAG, "hideErrorBanner: ${e.message}")
        }
    }

    /**
     * An icon of 0 leaves the current image as it is. The subtitle view doubles as the action
     * label: it is shown only when actionLabel is non-null. Its click listener is set only when
     * onAction is also given.
     */
    fun showEmptyState(
        icon: Int = 0,
        message: String,
        actionLabel: String? = null,
        onAction: (() -> Unit)? = null
    ) {
        try {
            if (icon != 0) emptyStateIcon?.setImageResource(icon)
            emptyStateTitle?.text = message
            if (actionLabel != null) {
                emptyStateSubtitle?.text = actionLabel
                emptyStateSubtitle?.visibility = View.VISIBLE
                if (onAction != null) {
                    emptyStateSubtitle?.setOnClickListener { onAction() }
                }
            } else {
                emptyStateSubtitle?.visibility = View.GONE
            }
            emptyStateContainer?.visibility = View.VISIBLE
        } catch (e: Exception) {
            AppLogger.error(TAG, "showEmptyState: ${e.message}")
        }
    }

    fun hideEmptyState() {
        try {
            emptyStateContainer?.visibility = View.GONE
        } catch (e: Exception) {
            AppLogger.error(TAG, "hideEmptyState: ${e.message}")
        }
    }

    /**
     * A null message is shown as empty text, so text from an earlier lock does not stay on screen.
     */
    fun showLockOverlay(message: String?) {
        try {
            tabLockMessage?.text = message ?: ""
            tabLockOverlay?.visibility = View.VISIBLE
        } catch (e: Exception) {
            AppLogger.error(TAG, "showLockOverlay: ${e.message}")
        }
    }

    fun hideLockOverlay() {
        try {
            tabLockOverlay?.visibility = View.GONE
        } catch (e: Exception) {
            AppLogger.error(TAG, "hideLockOverlay: ${e.message}")
        }
    }

    /**
     * This only registers the callback. The spinner keeps running until stopSwipeRefreshAnimation
     * is called, usually once the refresh work is done.
     */
    fun setupSwipeRefresh(onRefresh: () -> Unit) {
        try {
            tabSwipeRefresh?.setOnRefreshListener { onRefresh() }
        } catch (e: Exception) {
            AppLogger.error(TAG, "setupSwipeRefresh: ${e.message}")
        }
    }

    /**
     * This makes the header button visible and replaces any earlier click listener. No helper in
     * this class hides the button again.
     */
    fun setHeaderAction(iconRes: Int, onClick: () -> Unit) {
        try {
            tabHeaderActionBtn?.setImageResource(iconRes)
            tabHeaderActionBtn?.visibility = View.VISIBLE
            tabHeaderActionBtn?.setOnClickListener { onClick() }
        } catch (e: Exception) {
            AppLogger.error(TAG, "setHeaderAction: ${e.message}")
        }
    }

    /**
     * Setting isRefreshing to false stops the spinner started by a user pull. It can be called
     * safely when no refresh is running.
     */
    fun stopSwipeRefreshAnimation() {
        try {
            tabSwipeRefresh?.isRefreshing = false
        } catch (e: Exception) {
            AppLogger.error(TAG, "stopSwipeRefreshAnimation: ${e.message}")
        }
    }
}

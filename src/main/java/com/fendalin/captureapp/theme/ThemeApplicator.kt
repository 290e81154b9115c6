package com.fendalin.captureapp.theme

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger

/**
 * Applies theme colors to views via view tree traversal.
 *
 * **Safety:** [applyToActivity] and [applyToViewGroup] run only when Theme Manager is active and
 * saved theme colors exist. When idle, this returns immediately and does not traverse the view
 * hierarchy or change the current Activity UI.
 *
 * Color precedence per view type:
 *   Toolbar          → surface background; text + tinted navigation/overflow icons
 *   CardView         → surface
 *   Button           → accent for action buttons; tint cleared + text for [R.id.headerNavButton]
 *   TextView         → textMuted if ID is in [MUTED_TEXT_VIEW_IDS], otherwise text;
 *                      solid surface fill + border for value-style views ([VALUE_STYLE_TEXT_VIEW_IDS])
 *   EditText         → surface, border drawable (omitted when inside TextInputLayout)
 *   ProgressBar      → accent tint
 *   Spinner / RecyclerView / ScrollView / NestedScrollView → surface
 */
object ThemeApplicator {

    private const val TAG = "ThemeApplicator"

    /** View IDs whose backgrounds should be set to the theme surface color. */
    private val SURFACE_BACKGROUND_IDS = setOf(
        R.id.headerCard,
        R.id.mainContentCard,
        R.id.tabGridRecyclerView,
        R.id.statusBar,
        R.id.notesRecyclerView
    )

    /** Secondary label TextViews that should use [textMuted] instead of primary [text]. */
    private val MUTED_TEXT_VIEW_IDS = setOf(
        R.id.subtitleText
    )

    /** Label/value TextViews given a rounded surface fill + border when surface or border is set. */
    private val VALUE_STYLE_TEXT_VIEW_IDS = setOf(
        R.id.connectionStatusValue,
        R.id.networkTypeValue,
        R.id.signalStrengthValue,
        R.id.publicIpValue,
        R.id.localIpValue,
        R.id.gatewayValue,
        R.id.ssidValue,
        R.id.bssidValue,
        R.id.wifiSignalLinkValue,
        R.id.frequencyValue,
        R.id.securityStandardValue,
        R.id.capInternetValue,
        R.id.capValidatedValue,
        R.id.capCaptiveValue,
        R.id.dnsServerValue,
    )

    /** ViewGroups whose children are not traversed. */
    private val SUBTREE_SKIP_CHILDREN_IDS = setOf<Int>(
        R.id.ssh_terminal_recycler
    )

    /** TextViews that use [surface] as their background. */
    private val TEXT_VIEW_SURFACE_BG_IDS = setOf(
        R.id.itemBarcodeHistoryTimestamp,
        R.id.deviceListText,
        R.id.testingPingResults,
        R.id.speedtestResultText,
        R.id.testingPortScanResults,
        R.id.networkScanResults,
        R.id.wifiScanStatus,
        R.id.wifiAnalysisResults,
        R.id.wirelessToolsResults,
        R.id.settingsThemeTestResultText,
        R.id.themeApplyResultText,
        R.id.notesTestResultText
    )

    // -- Save / Clear -------------------------------------------------------

    fun saveColors(context: Context, colorMap: Map<String, Int>) {
        // An empty map returns early, so previously saved colors are kept rather than overwritten
        // with nothing.
        if (colorMap.isEmpty()) return
        ThemeManagerPreferences(context).setSavedColors(colorMap)
    }

    fun clearColors(context: Context) {
        // Failures while clearing are only logged, so callers never see an exception from here.
        try {
            val prefs = ThemeManagerPreferences(context)
            prefs.clearSavedColors()
        } catch (e: Exception) {
            Log.e(TAG, "clearColors: ${e.message}", e)
        }
    }

    // -- Public API ---------------------------------------------------------

    fun applyToViewGroup(activity: Activity, viewGroup: ViewGroup) {
        val prefs = ThemeManagerPreferences(activity)
        // Both checks must pass before colors are read; otherwise the view tree is never walked
        // and nothing changes.
        if (!prefs.hasThemeManagerThemeActive() || !prefs.hasSavedColors()) return
        val colors = prefs.getAllSavedColors()
        if (colors.isEmpty()) return
        try {
            // Each color is read by key; a missing key yields null, and every branch below leaves
            // that attribute untouched when its color is null.
            val bg = colors["bg"]; val surface = colors["surface"]
            val text = colors["text"]; val textMuted = colors["text_muted"]
            val accent = colors["accent"]; val border = colors["border"]
            applyToViewHierarchy(viewGroup, bg, surface, text, textMuted, accent, border, activity)
        } catch (e: Exception) {
            Log.e(TAG, "applyToViewGroup: ${e.message}", e)
            AppLogger.error(TAG, "applyToViewGroup: ${e.message}")
        }
    }

    /**
     * Re-apply saved theme colors to the Activity UI.
     * No-op when Theme Manager is idle.
     */
    fun applyToActivity(activity: Activity) {
        val prefs = ThemeManagerPreferences(activity)
        if (!prefs.hasThemeManagerThemeActive() || !prefs.hasSavedColors()) return
        val colors = prefs.getAllSavedColors()
        if (colors.isEmpty()) return
        try {
            val bg = colors["bg"]; val surface = colors["surface"]
            val text = colors["text"]; val textMuted = colors["text_muted"]
            val accent = colors["accent"]; val border = colors["border"]
            // Window background + status/nav bars (before tree walk)
            if (bg != null) {
                // The window background and system bars are colored before the tree walk, so the
                // bars follow the theme even if the walk fails part way.
                activity.window?.decorView?.setBackgroundColor(bg)
                activity.window.setStatusBarColor(bg)
                activity.window.setNavigationBarColor(bg)
            }
            val root = (activity.window?.decorView
                ?.findViewById<View>(android.R.id.content) as? ViewGroup)
                ?.getChildAt(0) ?: return
            applyToViewHierarchy(root, bg, surface, text, textMuted, accent, border, activity)
        } catch (e: Exception) {
            Log.e(TAG, "applyToActivity: ${e.message}", e)
            AppLogger.error(TAG, "applyToActivity: ${e.message}")
        }
    }

    // -- Internal traversal -------------------------------------------------

    private fun applyToViewHierarchy(
        view: View,
        bg: Int?, surface: Int?, text: Int?, textMuted: Int?, accent: Int?, border: Int?,
        activity: Activity
    ) {
        // Only the first matching branch runs. Button and EditText are TextView subclasses, so their
        // branches must come before the TextView branch or they would lose their own styling.
        when (view) {
            is Toolbar -> {
                if (surface != null) view.setBackgroundColor(surface)
                if (text != null) {
                    view.setTitleTextColor(text)
                    view.setSubtitleTextColor(text)
                    // A failed tint is ignored so that the rest of the tree still gets themed.
                    try {
                        view.navigationIcon?.setTint(text)
                        view.overflowIcon?.setTint(text)
                    } catch (_: Exception) {}
                }
            }
            is CardView -> {
                if (surface != null) view.setCardBackgroundColor(surface)
            }
            is Button -> {
                if (view.id == R.id.headerNavButton) {
                    // Clearing the tint lets the button's own background drawable show through;
                    // only its text color follows the theme.
                    view.backgroundTintList = null
                    if (text != null) view.setTextColor(text)
                } else if (accent != null) {
                    view.backgroundTintList = ColorStateList.valueOf(accent)
                    // Text color chosen to contrast with the accent background
                    view.setTextColor(ColorContrastUtils.contrastTextColor(accent))
                }
            }
            is EditText -> {
                if (text != null) view.setTextColor(text)
                if (textMuted != null) view.setHintTextColor(textMuted)
                // Standalone EditText: apply drawable with background and border.
                // EditText inside TextInputLayout is left unchanged.
                val inTextInputLayout = view.parent is TextInputLayout
                if (!inTextInputLayout && (surface != null || border != null)) {
                    val fill = surface ?: 0xFF1E1E1E.toInt()
                    val borderColor = border ?: fill
                    val drawable = GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        setColor(fill)
                        cornerRadius = 4f * view.resources.displayMetrics.density
                        setStroke((1 * view.resources.displayMetrics.density).toInt(), borderColor)
                    }
                    view.background = drawable
                }
            }
            is TextView -> {
                // A view without an id can never match one of the id sets.
                val useTextMuted = view.id != View.NO_ID && view.id in MUTED_TEXT_VIEW_IDS
                // Muted labels fall back to the primary text color when no muted color is saved.
                val labelColor = if (useTextMuted) textMuted ?: text else text
                if (labelColor != null) view.setTextColor(labelColor)
                // Listed text views: use surface as background
                if (view.id != View.NO_ID && surface != null && view.id in TEXT_VIEW_SURFACE_BG_IDS) {
                    view.setBackgroundColor(surface)
                } else if (view.id != View.NO_ID && (surface != null || border != null) && view.id in VALUE_STYLE_TEXT_VIEW_IDS) {
                    // When only a border is saved, the fill falls back to a fixed dark gray. When
                    // only a fill is saved, the border takes the fill color, so the stroke blends
                    // in.
                    val fill = surface ?: 0xFF1E1E1E.toInt()
                    val borderColor = border ?: fill
                    val drawable = GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        setColor(fill)
                        // Sizes are converted from dp to pixels. At a density of 2.625, the corner
                        // is 10.5px and the stroke is 2px, because toInt() truncates the width.
                        cornerRadius = 4f * view.resources.displayMetrics.density
                        setStroke((1 * view.resources.displayMetrics.density).toInt(), borderColor)
                    }
                    view.background = drawable
                }
            }
            is ProgressBar -> if (accent != null) view.progressTintList = ColorStateList.valueOf(accent)
            is Spinner -> if (surface != null) view.setBackgroundColor(surface)
            is RecyclerView -> if (surface != null) view.setBackgroundColor(surface)
            is ScrollView -> if (surface != null) view.setBackgroundColor(surface)
            is NestedScrollView -> if (surface != null) view.setBackgroundColor(surface)
            else -> {
                // Listed surface ids take precedence over the root rule below.
                if (view.id != View.NO_ID && surface != null && view.id in SURFACE_BACKGROUND_IDS) {
                    view.setBackgroundColor(surface)
                } else if (view.parent?.let { it as? View }?.id == android.R.id.content && bg != null) {
                    view.setBackgroundColor(bg)
                }
            }
        }

        if (view is ViewGroup) {
            // Views in the skip set are still styled themselves; only their children are left
            // untouched.
            val skipSubtree = view.id != View.NO_ID && view.id in SUBTREE_SKIP_CHILDREN_IDS
            if (!skipSubtree) {
                var i = 0
                // childCount is re-read on each pass rather than cached before the loop.
                while (i < view.childCount) {
                    applyToViewHierarchy(view.getChildAt(i), bg, surface, text, textMuted, accent, border, activity)
                    i++
                }
            }
        }
    }

}

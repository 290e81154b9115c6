/*
 * Keeps the display state of collapsible UI sections in one private SharedPreferences file and
 * applies that state to views. The state covers a full-size or fixed-height scroll mode, a scroll
 * height in dp and an expanded flag, all keyed by section id. The mode and height accessors log
 * failures to Logcat and AppLogger and then rethrow them, while the expand accessors log only to
 * Logcat and fall back to expanded. Each bind method reads the stored state, applies it to the
 * views and then installs click listeners. Every click re-reads the preference, writes the new
 * value and reapplies it, so the stored value, not a local variable, decides each toggle.
 */
package com.fendalin.captureapp.ui

import android.content.Context
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger

private const val TAG = "ExpandableSection"

/**
 * Helper for expandable/collapsible sections with expand/collapse toggle and
 * "full size" vs "small windowed scroll" modes with adjustable height.
 * All state is persisted in SharedPreferences per section id.
 */
object ExpandableSectionHelper {

    /**
     * Templates filled by String.format with the section id, so section "abc" stores its height
     * under "section_abc_height_dp"; tab-scoped keys are built inline with another pattern in the
     * same file.
     */
    private const val PREFS_NAME = "ftt_expandable_sections"
    private const val KEY_EXPANDED = "section_%s_expanded"
    private const val KEY_MODE_FULL = "section_%s_mode_full"
    private const val KEY_HEIGHT_DP = "section_%s_height_dp"

    /**
     * Bounds are applied on both read and write, and the step moves in whole increments until a
     * bound clips it; from 140, decrementing gives 100, which is raised to 120.
     */
    private const val MIN_HEIGHT_DP = 120
    private const val MAX_HEIGHT_DP = 800
    private const val HEIGHT_STEP_DP = 40
    private const val DEFAULT_SCROLL_HEIGHT_DP = 300

    fun getModeFull(context: Context, sectionId: String): Boolean {
        try {
            // The default of true means a section with no stored mode starts in full size.
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(String.format(KEY_MODE_FULL, sectionId), true)
        } catch (e: Exception) {
            Log.e(TAG, "getModeFull failed", e)
            AppLogger.error(TAG, "getModeFull: ${e.message}")
            // Rethrowing lets bind's catch handle a failure during binding, but the click
            // listeners run after bind has returned, outside its try block.
            throw e
        }
    }

    fun getScrollHeightDp(context: Context, sectionId: String): Int {
        try {
            val v = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(String.format(KEY_HEIGHT_DP, sectionId), DEFAULT_SCROLL_HEIGHT_DP)
            // Clamping on read also bounds values stored by other means, for example 1000 is read
            // as 800, while the default of 300 passes unchanged.
            return v.coerceIn(MIN_HEIGHT_DP, MAX_HEIGHT_DP)
        } catch (e: Exception) {
            Log.e(TAG, "getScrollHeightDp failed", e)
            AppLogger.error(TAG, "getScrollHeightDp: ${e.message}")
            throw e
        }
    }

    fun setModeFull(context: Context, sectionId: String, full: Boolean) {
        try {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(String.format(KEY_MODE_FULL, sectionId), full).apply()
        } catch (e: Exception) {
            Log.e(TAG, "setModeFull failed", e)
            AppLogger.error(TAG, "setModeFull: ${e.message}")
            throw e
        }
    }

    fun setScrollHeightDp(context: Context, sectionId: String, heightDp: Int) {
        try {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so the next read in the same click already sees the new height.
            val clamped = heightDp.coerceIn(MIN_HEIGHT_DP, MAX_HEIGHT_DP)
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt(String.format(KEY_HEIGHT_DP, sectionId), clamped).apply()
        } catch (e: Exception) {
            Log.e(TAG, "setScrollHeightDp failed", e)
            AppLogger.error(TAG, "setScrollHeightDp: ${e.message}")
            throw e
        }
    }

    /**
     * Binds mode toggle and height controls (+/-) for a section.
     * Failures are logged to Logcat and [AppLogger] and not rethrown.
     *
     * @param context Context used for SharedPreferences and applying height.
     * @param sectionId Stable id for this section.
     * @param scrollContainer View that wraps this section's content; its layout height is set from prefs.
     * @param modeToggle View that toggles "Full size" / "Scroll". Pass null to skip mode toggle.
     * @param heightControls Optional ViewGroup containing +/- buttons for height. Children
     *   with tag "inc" and "dec" are wired. Pass null to skip.
     * @param heightLabel Optional TextView to show current height. Pass null to skip.
     */
    @JvmStatic
    fun bind(
        context: Context,
        sectionId: String,
        scrollContainer: View,
        modeToggle: View? = null,
        heightControls: ViewGroup? = null,
        heightLabel: TextView? = null
    ) {
        try {
            // The closure captures all the views, so the initial apply and every toggle click
            // update the same set.
            val updateUi = { full: Boolean ->
                bindApplyMode(context, sectionId, scrollContainer, heightControls, heightLabel, modeToggle, full)
            }

            val modeFull = getModeFull(context, sectionId)
            updateUi(modeFull)

            modeToggle?.setOnClickListener {
                // The current mode is read from preferences rather than remembered, so several
                // bindings of one section id stay consistent.
                val next = !getModeFull(context, sectionId)
                setModeFull(context, sectionId, next)
                updateUi(next)
            }

            // Only direct children are scanned, and only a String tag equal to "inc" or "dec" gets
            // a listener; other children are left untouched.
            heightControls?.let { group ->
                for (i in 0 until group.childCount) {
                    val child = group.getChildAt(i)
                    when (child.tag as? String) {
                        "inc" -> child.setOnClickListener {
                            val current = getScrollHeightDp(context, sectionId)
                            // For example, 780 + 40 = 820 is capped at 800; the capped value is
                            // also the one passed to the layout.
                            val next = (current + HEIGHT_STEP_DP).coerceAtMost(MAX_HEIGHT_DP)
                            setScrollHeightDp(context, sectionId, next)
                            // false is passed because these buttons are hidden in full mode, so a
                            // click can only come while the section is scrolling.
                            applyModeToContainer(context, scrollContainer, sectionId, false, next)
                            updateHeightLabel(context, sectionId, heightLabel)
                        }
                        "dec" -> child.setOnClickListener {
                            val current = getScrollHeightDp(context, sectionId)
                            val next = (current - HEIGHT_STEP_DP).coerceAtLeast(MIN_HEIGHT_DP)
                            setScrollHeightDp(context, sectionId, next)
                            applyModeToContainer(context, scrollContainer, sectionId, false, next)
                            updateHeightLabel(context, sectionId, heightLabel)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "bind($sectionId): ${e.message}", e)
            AppLogger.error(TAG, "bind($sectionId): ${e.message}")
        }
    }

    private fun bindApplyMode(
        context: Context,
        sectionId: String,
        scrollContainer: View,
        heightControls: ViewGroup?,
        heightLabel: TextView?,
        modeToggle: View?,
        modeFull: Boolean
    ) {
        // The height is read even in full mode so that the label keeps the stored value.
        val heightDp = getScrollHeightDp(context, sectionId)
        applyModeToContainer(context, scrollContainer, sectionId, modeFull, heightDp)
        heightControls?.let { it.visibility = if (modeFull) View.GONE else View.VISIBLE }
        heightLabel?.visibility = if (modeFull) View.GONE else View.VISIBLE
        updateHeightLabel(context, sectionId, heightLabel)
        // Button is a subclass of TextView, so it matches the first branch; both branches set the
        // same text, and other view types keep their own text.
        when (modeToggle) {
            is Button -> modeToggle.text =
                context.getString(if (modeFull) R.string.expandable_section_mode_full else R.string.expandable_section_mode_scroll)
            is TextView -> modeToggle.text =
                context.getString(if (modeFull) R.string.expandable_section_mode_full else R.string.expandable_section_mode_scroll)
        }
    }

    private fun applyModeToContainer(
        context: Context,
        scrollContainer: View,
        sectionId: String,
        modeFull: Boolean,
        heightDp: Int
    ) {
        // Without layout params nothing is changed, but the preferences written by the caller stay
        // saved.
        val lp = scrollContainer.layoutParams ?: return
        if (modeFull) {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            // Converts dp to pixels with the display density, for example 300 dp at density 2.0
            // gives 600 px; toInt drops any fraction.
            lp.height = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                heightDp.toFloat(),
                context.resources.displayMetrics
            ).toInt()
        }
        // Assigning the layout params back is what makes the view request a new layout with the
        // changed height.
        scrollContainer.layoutParams = lp
    }

    private fun updateHeightLabel(context: Context, sectionId: String, label: TextView?) {
        label ?: return
        // The format string receives the clamped stored height in dp, not the pixel value.
        label.text = context.getString(R.string.expandable_section_height_format, getScrollHeightDp(context, sectionId))
    }

    // --- Expand/collapse section ---

    fun getExpanded(context: Context, sectionId: String): Boolean {
        // On failure this reports expanded, so a section stays visible; nothing is sent to
        // AppLogger and nothing is rethrown.
        return try {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(String.format(KEY_EXPANDED, sectionId), true)
        } catch (e: Exception) {
            Log.e(TAG, "getExpanded failed", e)
            true
        }
    }

    fun setExpanded(context: Context, sectionId: String, expanded: Boolean) {
        try {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(String.format(KEY_EXPANDED, sectionId), expanded).apply()
        } catch (e: Exception) {
            // Failures are only logged, so the click listener still applies the new state to the
            // views even if it was not saved.
            Log.e(TAG, "setExpanded failed", e)
        }
    }

    // --- Tab-scoped section: ftt_section_{tabId}_{sectionId}_expanded ---
    fun getExpandedTabSection(context: Context, tabId: String, sectionId: String): Boolean {
        return try {
            // With tab "t" and section "s" the key is "ftt_section_t_s_expanded", so the same
            // section id has separate state under each tab.
            val key = "ftt_section_${tabId}_${sectionId}_expanded"
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, true)
        } catch (e: Exception) {
            Log.e(TAG, "getExpandedTabSection failed", e)
            true
        }
    }

    fun setExpandedTabSection(context: Context, tabId: String, sectionId: String, expanded: Boolean) {
        try {
            val key = "ftt_section_${tabId}_${sectionId}_expanded"
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(key, expanded).apply()
        } catch (e: Exception) {
            Log.e(TAG, "setExpandedTabSection failed", e)
        }
    }

    /**
     * Binds expand/collapse for a section scoped to a tab.
     * Header tap toggles visibility and label.
     */
    @JvmStatic
    fun bindExpandCollapseTabSection(
        context: Context,
        tabId: String,
        sectionId: String,
        contentView: View,
        headerView: View,
        toggleLabel: TextView? = null,
        expandText: String = "Expand",
        collapseText: String = "Collapse"
    ) {
        try {
            // The local function is shared by the initial apply and the click listener, so both
            // map a flag to views the same way.
            fun applyExpanded(expanded: Boolean) {
                // GONE also removes the content from layout, so the collapsed section takes no
                // space.
                contentView.visibility = if (expanded) View.VISIBLE else View.GONE
                // The label shows the action a tap will take, so it reads collapseText while
                // expanded.
                toggleLabel?.text = if (expanded) collapseText else expandText
            }
            // The stored state is applied before the listener is set, so the views are correct
            // before any tap.
            applyExpanded(getExpandedTabSection(context, tabId, sectionId))
            headerView.setOnClickListener {
                // The flag is re-read on each tap, so a section kept on the same tab and section
                // ids by another binding toggles from the shared stored value.
                val next = !getExpandedTabSection(context, tabId, sectionId)
                setExpandedTabSection(context, tabId, sectionId, next)
                applyExpanded(next)
            }
        } catch (e: Exception) {
            Log.e(TAG, "bindExpandCollapseTabSection($tabId/$sectionId): ${e.message}", e)
        }
    }

    /**
     * Binds expand/collapse for a section: content view visibility and toggle label.
     * Header tap toggles visibility and label.
     *
     * @param context Context used for SharedPreferences.
     * @param sectionId Stable id for this section.
     * @param contentView Content view to show/hide.
     * @param headerView Header view that is clicked to toggle.
     * @param toggleLabel Optional TextView showing the expand / collapse text.
     * @param expandText Text shown when collapsed.
     * @param collapseText Text shown when expanded.
     */
    @JvmStatic
    fun bindExpandCollapse(
        context: Context,
        sectionId: String,
        contentView: View,
        headerView: View,
        toggleLabel: TextView? = null,
        expandText: String = "Expand",
        collapseText: String = "Collapse"
    ) {
        try {
            fun applyExpanded(expanded: Boolean) {
                contentView.visibility = if (expanded) View.VISIBLE else View.GONE
                toggleLabel?.text = if (expanded) collapseText else expandText
            }
            // A section with no stored state shows expanded, because getExpanded defaults to true.
            applyExpanded(getExpanded(context, sectionId))
            headerView.setOnClickListener {
                // The toggle is computed from preferences, not from contentView visibility, so
                // visibility changed elsewhere does not affect the next tap.
                val next = !getExpanded(context, sectionId)
                setExpanded(context, sectionId, next)
                applyExpanded(next)
            }
        } catch (e: Exception) {
            // Only setup failures are caught here; the listener body runs later, but its
            // preference calls already catch their own exceptions.
            Log.e(TAG, "bindExpandCollapse($sectionId): ${e.message}", e)
        }
    }
}

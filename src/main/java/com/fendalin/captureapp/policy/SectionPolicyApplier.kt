/*
 * Applies a section policy to a card view. It first compares the caller's tier with the policy,
 * then hides, locks, dims or shows the card. Locking adds a tagged full-size overlay child to the
 * card, and later calls find and remove it by that tag. Every apply call and reset removes old
 * overlays first, so repeated calls on the same card never stack them.
 */
package com.fendalin.captureapp.policy

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

object SectionPolicyApplier {

    /**
     * Applies the given policy to [cardView].
     *
     * @param context   Android context used for view creation.
     * @param cardView  The card View that represents the section.
     * @param policy    Policy to apply, or null to show the section normally.
     * @param callerTier  The tier of the current caller (defaults to TRIAL for undefined).
     */
    fun apply(
        context: Context,
        cardView: View,
        policy: SectionPolicy?,
        callerTier: TierLevel = TierLevel.TRIAL
    ) {
        // The overlay must go before the new state is applied. Otherwise a card moving from LOCK
        // to SHOW would keep its overlay.
        removeLockOverlay(cardView)

        // A null policy gives SHOW. For example, a USER caller (rank 1) against minTier PRO (rank
        // 2) gives LOCK, whatever visibility the policy names.
        val effectivePolicy = resolvePolicy(policy, callerTier)

        when (effectivePolicy) {
            SectionVisibility.HIDE -> {
                // Alpha and the children's enabled state are left as earlier calls set them.
                cardView.visibility = View.GONE
            }

            SectionVisibility.LOCK -> {
                cardView.visibility = View.VISIBLE
                cardView.alpha = 1f
                // When LOCK comes from the tier check, the policy's own message is still shown.
                applyLockOverlay(context, cardView, policy?.message)
            }

            SectionVisibility.DISABLED -> {
                cardView.visibility = View.VISIBLE
                // Dims the card to 45% opacity and disables the card and every descendant.
                cardView.alpha = 0.45f
                setChildrenEnabled(cardView, false)
            }

            SectionVisibility.SHOW -> {
                cardView.visibility = View.VISIBLE
                cardView.alpha = 1f
                setChildrenEnabled(cardView, true)
            }
        }
    }

    /**
     * Restores a section to its normal un-policied state.
     */
    fun reset(cardView: View) {
        removeLockOverlay(cardView)
        cardView.visibility = View.VISIBLE
        cardView.alpha = 1f
        setChildrenEnabled(cardView, true)
    }

    // ── Internal helpers ───────────────────────────────────────────────────────

    /**
     * Returns LOCK when the caller's tier is below [SectionPolicy.minTier];
     * otherwise the policy's own visibility is returned as-is.
     */
    private fun resolvePolicy(policy: SectionPolicy?, callerTier: TierLevel): SectionVisibility {
        if (policy == null) return SectionVisibility.SHOW
        // The comparison is strict, so an equal rank passes. A TRIAL caller against minTier TRIAL
        // gets the policy's visibility. The tier check even turns HIDE into LOCK.
        if (callerTier.rank < policy.minTier.rank) {
            return SectionVisibility.LOCK
        }
        return policy.visibility
    }

    private fun applyLockOverlay(context: Context, cardView: View, message: String?) {
        // A card that is not a ViewGroup cannot hold an overlay, so it stays visible with no lock
        // shown.
        if (cardView !is ViewGroup) return
        val overlay = FrameLayout(context).apply {
            // This tag must match the string that removeLockOverlay filters on.
            tag = "section_lock_overlay"
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setBackgroundColor(Color.argb(180, 10, 10, 20))
            // The high elevation draws the overlay above sibling views. Being clickable lets it
            // take touches, so controls underneath cannot be tapped.
            elevation = 999f
            isClickable = true
            isFocusable = true
        }
        val lockIcon = TextView(context).apply {
            text = "🔒"
            textSize = 28f
            setTextColor(Color.WHITE)
        }
        val lockMsg = TextView(context).apply {
            text = message?.takeIf { it.isNotBlank() } ?: "This section requires a higher tier."
            textSize = 13f
            setTextColor(Color.argb(200, 255, 255, 255))
            // These padding values are raw pixels, not dp.
            setPadding(16, 4, 16, 0)
        }
        val inner = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).also { it.gravity = Gravity.CENTER }
            addView(lockIcon)
            addView(lockMsg)
        }
        overlay.addView(inner)
        cardView.addView(overlay)
    }

    private fun removeLockOverlay(view: View) {
        if (view !is ViewGroup) return
        // Matches are gathered first and removed afterwards, because removing inside the index
        // loop would shift later children down and skip some.
        val toRemove = (0 until view.childCount)
            .mapNotNull { view.getChildAt(it) }
            .filter { it.tag == "section_lock_overlay" }
        toRemove.forEach { view.removeView(it) }
    }

    private fun setChildrenEnabled(view: View, enabled: Boolean) {
        // Depth-first: the view itself, then each child subtree.
        view.isEnabled = enabled
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                setChildrenEnabled(view.getChildAt(i), enabled)
            }
        }
    }
}

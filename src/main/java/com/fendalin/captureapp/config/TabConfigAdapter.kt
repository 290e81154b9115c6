/*
 * Binds a list of tab configuration items to card rows in a RecyclerView, each row with an icon
 * glyph, a label button and a favorite star. Each row's colors are chosen in priority order:
 * per-tab hex overrides first, then colors saved by the theme manager, then theme attributes with
 * hard-coded fallbacks. Lock state, badge text and star level come from caller-supplied lambdas
 * that are read only at bind time, so updateItems or refreshFavoriteState must be called for
 * changes to show. Selection is held in selectedTabId, and setting it to a different value rebinds
 * every row.
 */
package com.fendalin.captureapp.config

import android.graphics.Color
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView
import com.fendalin.captureapp.R
import com.fendalin.captureapp.settings.SettingsPreferences
import com.fendalin.captureapp.theme.ColorContrastUtils
import com.fendalin.captureapp.theme.ThemeManagerPreferences

import java.util.Locale

/**
 * onTabClick fires from the label button and onStarClick from the star. When settingsPreferences
 * is null, the border defaults to enabled at 1dp and the button height is left as the layout sets
 * it.
 */
class TabConfigAdapter(
    private var items: List<FttConfigApiClient.TabConfigItem>,
    private val onTabClick: (FttConfigApiClient.TabConfigItem) -> Unit,
    private val getTabStarLevel: (String) -> Int,
    private val isTabLocked: (String) -> Boolean = { false },
    private val onStarClick: (FttConfigApiClient.TabConfigItem) -> Unit,
    private val settingsPreferences: SettingsPreferences? = null,
    private val getTabBadgeText: ((String) -> String)? = null
) : RecyclerView.Adapter<TabConfigAdapter.ViewHolder>() {
    // Only a real change triggers a full rebind, and null means no row is drawn as selected.
    var selectedTabId: String? = null
        set(value) {
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }

    // Keys are in the normalized form that resolveIconText produces: lowercase, with underscores
    // instead of hyphens or spaces.
    private val iconKeywordMap = mapOf(
        "lock" to "🔒",
        "mic" to "🎤",
        "code" to "</>",
        "dns" to "🔍",
        "receipt_long" to "📋",
        "inventory_2" to "🗺",
        "hub" to "⚡",
        "webhook" to "🔗",
        "asset" to "🗺",
        "log" to "📋",
        "hook" to "🔗",
        "vault" to "🔒"
    )

    // For example, " Receipt-Long " is trimmed and normalized to the key receipt_long and gets its
    // mapped glyph. An unknown value such as "star" is shown as its trimmed original text.
    private fun resolveIconText(raw: String): String {
        val value = raw.trim()
        if (value.isEmpty()) return value
        val key = value.lowercase(Locale.US).replace('-', '_').replace(' ', '_')
        return iconKeywordMap[key] ?: value
    }

    // Null, blank and unparseable strings all give null, so a malformed hex value acts the same as
    // no override instead of breaking the bind.
    private fun parseHexColorOrNull(value: String?): Int? {
        val hex = value?.trim().orEmpty()
        if (hex.isEmpty()) return null
        return try {
            Color.parseColor(hex)
        } catch (_: Exception) {
            null
        }
    }

    // Because resolveRefs is true, attribute references are followed to the final value. If the
    // attribute is unresolved or an exception is thrown, the fallback is returned.
    private fun resolveAttrColor(view: View, attrRes: Int, fallback: Int): Int {
        return try {
            val tv = TypedValue()
            if (view.context.theme.resolveAttribute(attrRes, tv, true)) tv.data else fallback
        } catch (_: Exception) {
            fallback
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The root view of item_tab_button must be a MaterialCardView, or this cast throws when
         * the holder is created.
         */
        val card: MaterialCardView = view as MaterialCardView
        val iconText: TextView = view.findViewById(R.id.itemTabIconText)
        val button: TextView = view.findViewById(R.id.itemTabButton)
        val favoriteStar: ImageButton = view.findViewById(R.id.itemTabFavoriteStar)
        val iconZone: View = view.findViewById(R.id.itemTabIconZone)
        val starZone: View = view.findViewById(R.id.itemTabStarZone)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        try {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_tab_button, parent, false)
            return ViewHolder(view)
        } catch (e: Exception) {
            // The exception is logged and then rethrown, so an inflate failure still reaches
            // RecyclerView and is not hidden.
            Log.e("TabConfigAdapter", "onCreateViewHolder: ${e.message}", e)
            throw e
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // A position outside the list leaves the holder exactly as it was last bound.
            val item = items.getOrNull(position) ?: return
            val locked = isTabLocked(item.id)
            val badgeText = getTabBadgeText?.invoke(item.id)
            // A badge of "3" on label "Mail" gives "Mail [3]", and if the tab is also locked,
            // "LOCKED Mail [3]".
            val badge = if (!badgeText.isNullOrEmpty()) " [$badgeText]" else ""
            val label = item.label

            // Adjust prefix based on state
            holder.button.text = if (locked) "LOCKED $label$badge" else "$label$badge"
            holder.iconText.text = resolveIconText(item.icon)

            val isSelected = item.id == selectedTabId

            // Refined visual feedback
            holder.button.alpha = when {
                // Selection is checked before lock, so a selected tab that is locked is still
                // drawn fully opaque.
                isSelected -> 1.0f
                locked -> 0.65f
                else -> 0.85f
            }

            val context = holder.itemView.context
            val themePrefs = ThemeManagerPreferences(context)
            // Saved theme-manager colors are used only when a theme-manager theme is active and
            // colors have been saved. Otherwise the empty map sends the background to the
            // theme-attribute branch.
            val managerColors = if (themePrefs.hasThemeManagerThemeActive() && themePrefs.hasSavedColors()) {
                themePrefs.getAllSavedColors()
            } else {
                emptyMap()
            }

            val managerAccent = managerColors["accent"]
            val managerSurface = managerColors["surface"]
            val managerText = managerColors["text"]
            // If no muted color was saved, the manager's text color is used instead.
            val managerMuted = managerColors["text_muted"] ?: managerText

            val buttonOverride = parseHexColorOrNull(item.buttonColorHex)
            val activeOverride = parseHexColorOrNull(item.activeColorHex)
            val disabledOverride = parseHexColorOrNull(item.disabledColorHex)
            val hasTabPalette =
                item.overrideThemeColor || buttonOverride != null || activeOverride != null || disabledOverride != null

            // The tint is picked by state: the disabled color for a locked tab, then the active
            // color for a selected tab, then the plain button color. A locked, selected tab that
            // has only an active override uses that active color, because its disabled override is
            // null.
            val overrideTint = when {
                locked && disabledOverride != null -> disabledOverride
                isSelected && activeOverride != null -> activeOverride
                buttonOverride != null -> buttonOverride
                else -> null
            }

            val fallbackSelected =
                resolveAttrColor(holder.itemView, R.attr.fttColorActionWeb, Color.DKGRAY)
            val fallbackSurface =
                resolveAttrColor(holder.itemView, R.attr.fttColorSurface, Color.DKGRAY)

            // With manager colors present, a selected row uses accent, then surface, then the
            // theme's action color. For example, a saved map with no accent colors a selected row
            // with the saved surface.
            val backgroundColor = when {
                overrideTint != null -> overrideTint
                managerColors.isNotEmpty() -> {
                    if (isSelected) managerAccent ?: managerSurface ?: fallbackSelected
                    else managerSurface ?: fallbackSurface
                }
                else -> {
                    if (isSelected) fallbackSelected else fallbackSurface
                }
            }
            holder.card.setCardBackgroundColor(backgroundColor)

            // Border failures are swallowed so they cannot abort the rest of the bind.
            try {
                val prefs = settingsPreferences
                val borderEnabled = prefs?.getTabButtonBorderEnabled() ?: true
                val borderDp = prefs?.getTabButtonBorderDp() ?: 1

                if (borderEnabled && borderDp != 0) {
                    // Adding 0.5 rounds to the nearest pixel: 1dp at density 2.75 gives 3.25,
                    // which becomes 3px.
                    val borderPx = (borderDp * holder.itemView.resources.displayMetrics.density + 0.5f).toInt()
                    holder.card.strokeWidth = borderPx
                    holder.card.setStrokeColor(
                        resolveAttrColor(holder.itemView, R.attr.fttColorMuted, Color.GRAY)
                    )
                } else {
                    holder.card.strokeWidth = 0
                }
            } catch (_: Exception) {
                // ignored
            }

            // Any per-tab tint gets a text color computed for contrast against it. Without a tint,
            // a selected row prefers the manager text color and other rows prefer the muted color.
            val textColor = when {
                hasTabPalette && overrideTint != null -> ColorContrastUtils.contrastTextColor(backgroundColor)
                isSelected -> managerText ?: ColorContrastUtils.contrastTextColor(backgroundColor)
                managerMuted != null -> managerMuted
                else -> ColorContrastUtils.contrastTextColor(backgroundColor)
            }
            holder.button.setTextColor(textColor)
            holder.iconText.setTextColor(textColor)
            // The icon and star zones copy the label's alpha, so lock and selection dim the whole
            // row evenly.
            holder.iconZone.alpha = holder.button.alpha
            holder.starZone.alpha = holder.button.alpha

            // Apply height setting
            val prefs = settingsPreferences
            if (prefs != null) {
                val heightDp = prefs.getTabButtonHeightDp()
                // Unlike the border, the height is truncated and not rounded: 48dp at density 2.75
                // gives exactly 132px.
                val heightPx = (heightDp * holder.itemView.resources.displayMetrics.density).toInt()
                holder.button.minHeight = heightPx
                holder.button.layoutParams?.let { layoutParams ->
                    layoutParams.height = heightPx
                    holder.button.layoutParams = layoutParams
                }
            }

            // The listener is set again on every bind so that it captures this position's current
            // item and not a recycled one.
            holder.button.setOnClickListener { onTabClick(item) }

            // Accessibility: Ensure screen readers know if a tab is locked
            holder.button.contentDescription = if (locked) "Locked tab ${item.label}" else item.label

            val starLevel = getTabStarLevel(item.id)
            // Any nonzero level shows the filled star. Levels other than 1 to 4 get the muted gray
            // tint.
            val isActive = starLevel != 0

            holder.favoriteStar.setImageResource(
                if (isActive) android.R.drawable.btn_star_big_on else android.R.drawable.btn_star_big_off
            )

            val color = when (starLevel) {
                1 -> resolveAttrColor(
                    holder.itemView,
                    R.attr.fttColorBannerAccent,
                    ContextCompat.getColor(
                        holder.favoriteStar.context,
                        android.R.color.holo_orange_light
                    )
                )
                2 -> resolveAttrColor(
                    holder.itemView,
                    R.attr.fttColorInfo,
                    ContextCompat.getColor(
                        holder.favoriteStar.context,
                        android.R.color.holo_blue_light
                    )
                )
                3 -> resolveAttrColor(
                    holder.itemView,
                    R.attr.fttColorSuccess,
                    ContextCompat.getColor(
                        holder.favoriteStar.context,
                        android.R.color.holo_green_light
                    )
                )
                4 -> resolveAttrColor(
                    holder.itemView,
                    R.attr.fttColorActionDanger,
                    ContextCompat.getColor(
                        holder.favoriteStar.context,
                        android.R.color.holo_red_light
                    )
                )
                else -> resolveAttrColor(
                    holder.itemView,
                    R.attr.fttColorMuted,
                    ContextCompat.getColor(
                        holder.favoriteStar.context,
                        android.R.color.darker_gray
                    )
                ) // dim gray
            }

            holder.favoriteStar.setColorFilter(color)

            holder.favoriteStar.contentDescription = when (starLevel) {
                1 -> "Favorite (yellow)"
                2 -> "Favorite + Quick Add (blue)"
                3 -> "Favorite + Quick Add + Hide Main (green)"
                4 -> "Hidden (red)"
                else -> "Default (gray)"
            }

            holder.favoriteStar.setOnClickListener { onStarClick(item) }
        } catch (e: Exception) {
            Log.e("TabConfigAdapter", "onBindViewHolder position=$position: ${e.message}", e)
            try {
                holder.button.text = holder.button.context.getString(R.string.error_loading_item)
            } catch (_: Exception) { }
        }
    }

    override fun getItemCount(): Int = items.size

    fun updateItems(newItems: List<FttConfigApiClient.TabConfigItem>) {
        // The new list replaces the old one without being compared to it, and every row is
        // rebound.
        items = newItems
        notifyDataSetChanged()
    }

    fun refreshFavoriteState() {
        // Rebinding every row makes the star level and lock lambdas get queried again for each
        // visible item.
        notifyDataSetChanged()
    }

}

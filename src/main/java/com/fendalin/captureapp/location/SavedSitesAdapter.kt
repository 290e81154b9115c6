/*
 * Turns a list of SavedSite records into RecyclerView rows, hides each optional detail line when
 * its data is blank, and routes every button, checkbox, row tap and long press back to callbacks
 * the caller supplies. The adapter never changes the list or the selection itself. It reads sites,
 * selectedIds and bulkMode on each bind, so after the caller changes any of them, rows only redraw
 * once they are rebound, for example through updateList. In bulk mode a checkbox is shown and a
 * row tap toggles selection; a long press on any row asks the caller to start bulk mode.
 */
package com.fendalin.captureapp.location

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fendalin.captureapp.R

/**
 * selectedIds is held by reference and checked on each bind, so the caller's later changes to that
 * set show up after a rebind.
 */
class SavedSitesAdapter(
    private var sites: List<SavedSite>,
    private val onOpenMaps: (SavedSite) -> Unit,
    private val onShare: (SavedSite) -> Unit,
    private val onEdit: (SavedSite) -> Unit,
    private val onDelete: (SavedSite) -> Unit,
    private val selectedIds: Set<String>,
    var bulkMode: Boolean = false,
    private val onToggleSelect: (SavedSite) -> Unit,
    private val onRequestBulkFromLongPress: (SavedSite) -> Unit
) : RecyclerView.Adapter<SavedSitesAdapter.ViewHolder>() {

    /**
     * notifyDataSetChanged rebinds every visible row without diffing, so item animations and
     * change positions are lost.
     */
    fun updateList(newSites: List<SavedSite>) {
        sites = newSites
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val selectCheckbox: CheckBox = itemView.findViewById(R.id.itemSavedSiteSelectCheckbox)
        val nameText: TextView = itemView.findViewById(R.id.itemSavedSiteName)
        val categoryRankText: TextView = itemView.findViewById(R.id.itemSavedSiteCategoryRank)
        val businessText: TextView = itemView.findViewById(R.id.itemSavedSiteBusiness)
        val coordsText: TextView = itemView.findViewById(R.id.itemSavedSiteCoords)
        val addressText: TextView = itemView.findViewById(R.id.itemSavedSiteAddress)
        val contactText: TextView = itemView.findViewById(R.id.itemSavedSiteContact)
        val notesText: TextView = itemView.findViewById(R.id.itemSavedSiteNotes)
        val timeText: TextView = itemView.findViewById(R.id.itemSavedSiteTime)
        val openMapsBtn: Button = itemView.findViewById(R.id.itemSavedSiteOpenMaps)
        val shareBtn: Button = itemView.findViewById(R.id.itemSavedSiteShare)
        val editBtn: Button = itemView.findViewById(R.id.itemSavedSiteEdit)
        val deleteBtn: Button = itemView.findViewById(R.id.itemSavedSiteDelete)
    }

    /**
     * An inflation failure is logged and then rethrown, so the crash still reaches the caller.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        try { val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_saved_site, parent, false)
            return ViewHolder(view)
        } catch (e: Exception) { Log.e("SavedSitesAdapter", "onCreateViewHolder: ${e.message}", e); throw e }
    }

    /**
     * Any bind failure is logged with its position, the name is set to the error string as a best
     * effort, and the exception is rethrown.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // An out-of-range position returns early, so a recycled holder keeps whatever the previous
        // row bound into it.
        try { val site = sites.getOrNull(position) ?: return

        holder.nameText.text = site.name
        // For category "Cafe" and ranking 4 this gives "Category: Cafe  ·  Rating: 4/5"; a ranking
        // of 0 leaves only "Category: Cafe".
        val catRank = buildString {
            append("Category: ${site.category}")
            if (site.ranking > 0) append("  ·  Rating: ${site.ranking}/5")
        }
        // The line is hidden only when both parts are empty, so a blank category with ranking 3
        // still shows "Category:   ·  Rating: 3/5".
        if (site.category.isBlank() && site.ranking <= 0) {
            holder.categoryRankText.visibility = View.GONE
        } else {
            holder.categoryRankText.visibility = View.VISIBLE
            holder.categoryRankText.text = catRank
        }
        if (site.businessName.isNullOrBlank()) {
            holder.businessText.visibility = View.GONE
        } else {
            holder.businessText.visibility = View.VISIBLE
            holder.businessText.text = "Business: ${site.businessName}"
        }
        holder.coordsText.text = "${site.lat}, ${site.lng}"

        if (site.address.isNullOrBlank()) {
            holder.addressText.visibility = View.GONE
        } else {
            holder.addressText.visibility = View.VISIBLE
            holder.addressText.text = site.address
        }

        val contactLine = buildString {
            if (!site.contactPhone.isNullOrBlank()) {
                append("Phone: ${site.contactPhone}")
            }
            if (!site.contactEmail.isNullOrBlank()) {
                // The newline is added only when a phone line came first, so an email alone has no
                // leading break.
                if (isNotEmpty()) append("\n")
                append("Email: ${site.contactEmail}")
            }
        }
        if (contactLine.isBlank()) {
            holder.contactText.visibility = View.GONE
        } else {
            holder.contactText.visibility = View.VISIBLE
            holder.contactText.text = contactLine
        }

        if (site.notes.isBlank()) {
            holder.notesText.visibility = View.GONE
        } else {
            holder.notesText.visibility = View.VISIBLE
            holder.notesText.text = "Notes: ${site.notes}"
        }

        // The update suffix appears only when updatedAt is non-null.
        holder.timeText.text = "Saved: ${site.createdAt}" +
                if (site.updatedAt != null) " (updated ${site.updatedAt})" else ""

        // Visibility and listeners are set on every bind because holders are recycled across rows
        // and modes.
        holder.selectCheckbox.visibility = if (bulkMode) View.VISIBLE else View.GONE
        // Detach the listener before restoring the checked state so a recycled view doesn't fire a toggle
        holder.selectCheckbox.setOnCheckedChangeListener(null)
        holder.selectCheckbox.isChecked = selectedIds.contains(site.id)
        // The new checked value is ignored and the site is only reported, so the caller must
        // update selectedIds itself or the box and the set can disagree on the next bind.
        holder.selectCheckbox.setOnCheckedChangeListener { _, _ ->
            onToggleSelect(site)
        }

        holder.openMapsBtn.setOnClickListener { onOpenMaps(site) }
        holder.shareBtn.setOnClickListener { onShare(site) }
        holder.editBtn.setOnClickListener { onEdit(site) }
        holder.deleteBtn.setOnClickListener { onDelete(site) }

        // Returning true consumes the long press, so a click is not also delivered.
        holder.itemView.setOnLongClickListener {
            onRequestBulkFromLongPress(site)
            true
        }
        if (bulkMode) {
            holder.itemView.isClickable = true
            holder.itemView.setOnClickListener { onToggleSelect(site) }
        } else {
            // setOnClickListener makes the view clickable again even for null, so isClickable =
            // false must come after it.
            holder.itemView.setOnClickListener(null)
            holder.itemView.isClickable = false
        }
        } catch (e: Exception) { Log.e("SavedSitesAdapter", "onBindViewHolder position=$position: ${e.message}", e); try { holder.nameText.text = holder.itemView.context.getString(R.string.error_loading_item) } catch (_: Exception) { }; throw e }
    }

    override fun getItemCount(): Int = sites.size
}

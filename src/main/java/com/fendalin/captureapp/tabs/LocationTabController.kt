package com.fendalin.captureapp.tabs

import android.Manifest
import android.content.Intent
import android.location.Location
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.databinding.TabLocationBinding
import com.fendalin.captureapp.host.AppHost
import com.fendalin.captureapp.host.BaseTabController
import com.fendalin.captureapp.location.LocationHelper
import com.fendalin.captureapp.location.LocationSharePreferences
import com.fendalin.captureapp.location.SavedSite
import com.fendalin.captureapp.location.SavedSitesAdapter
import com.fendalin.captureapp.location.SavedSitesRepository
import com.fendalin.captureapp.location.SiteCategoryRepository
import com.fendalin.captureapp.ui.ExpandableSectionHelper
import com.fendalin.captureapp.ui.common.FttScrollableListDefaults

/**
 * Location tab: share the current position, save it as a site, and manage saved sites (open in
 * Maps, share, edit, delete, categories, filter, bulk share / delete / move category).
 */
class LocationTabController(private val host: AppHost) : BaseTabController(host) {

    companion object {
        private const val TAG = "LocationTabController"
        private const val LOCATION_PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION
        /** Category filter value that shows every site. */
        internal const val FILTER_ALL = "All"

        /** Sites of [category], or all of them for [FILTER_ALL]. */
        internal fun filterSites(sites: List<SavedSite>, category: String): List<SavedSite> =
            if (category == FILTER_ALL) sites else sites.filter { it.category == category }

        /** Text of several sites shared together: each site's text, separated by a blank line. */
        internal fun bulkShareText(sites: List<SavedSite>, prefs: LocationSharePreferences): String =
            sites.joinToString("\n\n") { s ->
                LocationHelper.buildShareText(prefs, s.name, s.lat, s.lng, s.address, System.currentTimeMillis())
            }
    }

    private lateinit var binding: TabLocationBinding
    private lateinit var sitesRepo: SavedSitesRepository
    private lateinit var categoryRepo: SiteCategoryRepository
    private lateinit var sharePrefs: LocationSharePreferences
    private var adapter: SavedSitesAdapter? = null
    private val selectedIds = mutableSetOf<String>()
    private var bulkMode = false
    private var categoryFilter = FILTER_ALL
    /** Runs once the location permission is granted (the action the user asked for). */
    private var pendingAfterPermission: (() -> Unit)? = null

    override fun bindTabContent(tabView: View) {
        try {
            binding = TabLocationBinding.bind(tabView)
            val ctx = host.activity
            sitesRepo = SavedSitesRepository(ctx)
            categoryRepo = SiteCategoryRepository(ctx)
            sharePrefs = LocationSharePreferences(ctx)

            FttScrollableListDefaults.applyStandardList(binding.locationSavedSitesRecyclerView)
            adapter = SavedSitesAdapter(
                emptyList(),
                onOpenMaps = { host.openExternalUri(it.toGoogleMapsUrl(), it.name) },
                onShare = { shareText(LocationHelper.buildShareText(sharePrefs, it.name, it.lat, it.lng, it.address, System.currentTimeMillis()), it.name) },
                onEdit = { showEditDialog(it) },
                onDelete = { confirmDelete(it) },
                selectedIds = selectedIds,
                onToggleSelect = { toggleSelect(it) },
                onRequestBulkFromLongPress = { setBulkMode(true); toggleSelect(it) }
            )
            binding.locationSavedSitesRecyclerView.adapter = adapter

            binding.locationShareMyLocationBtn.setOnClickListener { withLocation { shareMyLocation(it) } }
            binding.locationSaveSiteBtn.setOnClickListener { withLocation { showSaveSiteDialog(it) } }
            binding.locationManageCategoriesBtn.setOnClickListener { showManageCategories() }
            binding.locationBulkShareBtn.setOnClickListener { bulkShare() }
            binding.locationBulkDeleteBtn.setOnClickListener { bulkDelete() }
            binding.locationBulkMoveCategoryBtn.setOnClickListener { bulkMoveCategory() }
            binding.locationBulkCancelBtn.setOnClickListener { setBulkMode(false) }

            val expand = ctx.getString(R.string.site_timer_expand)
            val collapse = ctx.getString(R.string.site_timer_collapse)
            ExpandableSectionHelper.bindExpandCollapse(ctx, "location_section", binding.locationSectionContent, binding.locationSectionHeader, null, expand, collapse)
            ExpandableSectionHelper.bindExpandCollapse(ctx, "location_saved_sites_section", binding.savedSitesSectionContent, binding.savedSitesSectionHeader, null, expand, collapse)
            binding.locationSavedSitesHeightInc.tag = "inc"
            binding.locationSavedSitesHeightDec.tag = "dec"
            ExpandableSectionHelper.bind(ctx, "location_saved_sites", binding.savedSitesSectionContent,
                binding.locationSavedSitesModeToggle, binding.locationSavedSitesHeightControls, binding.locationSavedSitesHeightLabel)

            setBulkMode(false)
            refresh()
        } catch (e: Exception) {
            AppLogger.error(TAG, "bind: ${e.message}")
            host.showCrashScreen(e, "Location Tab Setup")
        }
    }

    override fun onTabSelected() {
        try {
            if (!isBound) return
            refresh()
            if (!LocationHelper.isLocationEnabled(host.activity)) status("Location services are off.")
        } catch (e: Exception) {
            AppLogger.error(TAG, "onTabSelected: ${e.message}")
        }
    }

    override fun onPermissionResult(permission: String, granted: Boolean) {
        if (permission != LOCATION_PERMISSION && permission != Manifest.permission.ACCESS_COARSE_LOCATION) return
        val action = pendingAfterPermission
        pendingAfterPermission = null
        if (granted) action?.invoke() else status("Location permission denied.")
    }

    private fun status(text: String) {
        if (::binding.isInitialized) binding.locationStatusText.text = text
    }

    // ── Current location ────────────────────────────────────────────────────

    /** Gets the position (asking for permission first when needed) and passes it to [action]. */
    private fun withLocation(action: (Location) -> Unit) {
        val run = {
            if (!LocationHelper.isLocationEnabled(host.activity)) {
                status("Location services are off. Turn them on and try again.")
            } else {
                status("Getting location…")
                LocationHelper.getCurrentLocation(host.activity) { loc ->
                    if (loc == null) status("Could not get a location fix.")
                    else {
                        status(String.format(java.util.Locale.US, "Location: %.6f, %.6f (±%.0f m)", loc.latitude, loc.longitude, loc.accuracy))
                        action(loc)
                    }
                }
            }
        }
        if (LocationHelper.hasLocationPermission(host.activity)) run()
        else {
            pendingAfterPermission = run
            host.requestPermission(LOCATION_PERMISSION, "Location access is needed to share or save where you are.")
        }
    }

    /** Looks up the address off the main thread when it is wanted, then continues on the main thread. */
    private fun withAddress(lat: Double, lng: Double, wanted: Boolean, then: (String?) -> Unit) {
        if (!wanted) {
            then(null)
            return
        }
        val appContext = host.appContext
        Thread {
            val address = LocationHelper.reverseGeocode(appContext, lat, lng)
            host.activity.runOnUiThread { then(address) }
        }.start()
    }

    private fun shareMyLocation(loc: Location) {
        if (!sharePrefs.getShowLocationShareDialog()) {
            withAddress(loc.latitude, loc.longitude, sharePrefs.getShareIncludeAddress()) { addr ->
                shareText(LocationHelper.buildShareText(sharePrefs, "My location", loc.latitude, loc.longitude, addr, loc.time), "My location")
            }
            return
        }
        val ctx = host.activity
        val boxes = listOf(
            CheckBox(ctx).apply { text = "Name"; isChecked = sharePrefs.getShareIncludeName() },
            CheckBox(ctx).apply { text = "Coordinates"; isChecked = sharePrefs.getShareIncludeCoords() },
            CheckBox(ctx).apply { text = "Address"; isChecked = sharePrefs.getShareIncludeAddress() },
            CheckBox(ctx).apply { text = "Time"; isChecked = sharePrefs.getShareIncludeTimestamp() }
        )
        val dontAsk = CheckBox(ctx).apply { text = "Don't ask again" }
        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 16, 48, 0)
            boxes.forEach { addView(it) }
            addView(dontAsk)
        }
        AlertDialog.Builder(ctx)
            .setTitle("Share my location")
            .setView(layout)
            .setPositiveButton("Share") { _, _ ->
                val (name, coords, address, time) = boxes.map { it.isChecked }
                sharePrefs.setShareDefaults(name, coords, address, time)
                if (dontAsk.isChecked) sharePrefs.setShowLocationShareDialog(false)
                withAddress(loc.latitude, loc.longitude, address) { addr ->
                    shareText(LocationHelper.buildShareText("My location", loc.latitude, loc.longitude, addr, loc.time, name, coords, address, time), "My location")
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun shareText(text: String, subject: String) {
        try {
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, subject)
                putExtra(Intent.EXTRA_TEXT, text)
            }
            host.activity.startActivity(Intent.createChooser(intent, "Share location"))
            host.sendLog("Location shared", "info")
        } catch (e: Exception) {
            AppLogger.error(TAG, "shareText: ${e.message}")
            Toast.makeText(host.activity, "Share failed: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    // ── Saved sites ─────────────────────────────────────────────────────────

    private fun refresh() {
        val all = sitesRepo.getAll()
        if (categoryFilter != FILTER_ALL && categoryFilter !in categoryRepo.getAll()) categoryFilter = FILTER_ALL
        selectedIds.retainAll(all.map { it.id }.toSet())
        adapter?.updateList(filterSites(all, categoryFilter))
        buildCategoryFilter()
        updateBulkToolbar()
    }

    private fun buildCategoryFilter() {
        val container = binding.locationCategoryFilterContainer
        container.removeAllViews()
        (listOf(FILTER_ALL) + categoryRepo.getAll()).forEach { cat ->
            container.addView(Button(host.activity).apply {
                text = cat
                isAllCaps = false
                alpha = if (cat == categoryFilter) 1.0f else 0.5f
                setOnClickListener { categoryFilter = cat; refresh() }
            })
        }
    }

    private fun categorySpinner(selected: String): Spinner {
        val cats = categoryRepo.getAll()
        return Spinner(host.activity).apply {
            adapter = ArrayAdapter(host.activity, android.R.layout.simple_spinner_dropdown_item, cats)
            setSelection(cats.indexOf(selected).coerceAtLeast(0))
        }
    }

    private fun showSaveSiteDialog(loc: Location) {
        val ctx = host.activity
        val nameInput = EditText(ctx).apply { hint = "Site name" }
        val spinner = categorySpinner(categoryFilter.takeIf { it != FILTER_ALL } ?: "Uncategorized")
        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 16, 48, 0)
            addView(nameInput)
            addView(spinner)
        }
        AlertDialog.Builder(ctx)
            .setTitle("Save site")
            .setView(layout)
            .setPositiveButton("Save") { _, _ ->
                val name = nameInput.text?.toString()?.trim().orEmpty().ifEmpty { "Site" }
                val site = sitesRepo.add(name, loc.latitude, loc.longitude)
                if (site == null) { status("Could not save site \"$name\""); return@setPositiveButton }
                sitesRepo.update(site.id, category = spinner.selectedItem as? String ?: "Uncategorized")
                refresh()
                status("Saved site \"$name\"")
                host.sendLog("Site saved: $name", "info")
                // The address is looked up afterwards and stored when found.
                withAddress(loc.latitude, loc.longitude, true) { addr ->
                    if (!addr.isNullOrBlank()) { sitesRepo.update(site.id, address = addr); refresh() }
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun showEditDialog(site: SavedSite) {
        val ctx = host.activity
        fun field(hint: String, value: String?) = EditText(ctx).apply { this.hint = hint; setText(value ?: "") }
        val name = field("Name", site.name)
        val address = field("Address", site.address)
        val business = field("Business name", site.businessName)
        val phone = field("Contact phone", site.contactPhone)
        val email = field("Contact email", site.contactEmail)
        val notes = field("Notes", site.notes)
        val ranking = field("Rating 0-5", site.ranking.toString()).apply { inputType = android.text.InputType.TYPE_CLASS_NUMBER }
        val spinner = categorySpinner(site.category)
        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 16, 48, 0)
            listOf(name, spinner, address, business, phone, email, notes, ranking).forEach { addView(it) }
        }
        AlertDialog.Builder(ctx)
            .setTitle("Edit site")
            .setView(android.widget.ScrollView(ctx).apply { addView(layout) })
            .setPositiveButton("Save") { _, _ ->
                sitesRepo.update(
                    site.id,
                    name = name.text.toString().trim().ifEmpty { site.name },
                    address = address.text.toString().trim(),
                    category = spinner.selectedItem as? String,
                    ranking = ranking.text.toString().toIntOrNull(),
                    notes = notes.text.toString().trim(),
                    businessName = business.text.toString().trim(),
                    contactPhone = phone.text.toString().trim(),
                    contactEmail = email.text.toString().trim()
                )
                refresh()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun confirmDelete(site: SavedSite) {
        AlertDialog.Builder(host.activity)
            .setTitle("Delete site?")
            .setMessage("\"${site.name}\" will be removed.")
            .setPositiveButton("Delete") { _, _ -> sitesRepo.delete(site.id); refresh() }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun showManageCategories() {
        val ctx = host.activity
        val cats = categoryRepo.getAll()
        AlertDialog.Builder(ctx)
            .setTitle("Categories")
            .setItems(cats.toTypedArray()) { _, which -> showCategoryActions(cats[which]) }
            .setPositiveButton("Add") { _, _ ->
                askText("New category", "") { categoryRepo.add(it); refresh() }
            }
            .setNegativeButton("Close", null)
            .show()
    }

    /** Rename or remove a category; the sites in it move along (or to "Uncategorized"). */
    private fun showCategoryActions(cat: String) {
        AlertDialog.Builder(host.activity)
            .setTitle(cat)
            .setItems(arrayOf("Rename", "Remove")) { _, which ->
                if (which == 0) {
                    askText("Rename category", cat) { newName ->
                        categoryRepo.rename(cat, newName)
                        sitesRepo.getAll().filter { it.category == cat }.forEach { sitesRepo.update(it.id, category = newName) }
                        if (categoryFilter == cat) categoryFilter = newName
                        refresh()
                    }
                } else {
                    categoryRepo.remove(cat)
                    sitesRepo.getAll().filter { it.category == cat }.forEach { sitesRepo.update(it.id, category = "Uncategorized") }
                    refresh()
                }
            }
            .show()
    }

    private fun askText(title: String, initial: String, onOk: (String) -> Unit) {
        val input = EditText(host.activity).apply { setText(initial) }
        AlertDialog.Builder(host.activity)
            .setTitle(title)
            .setView(input)
            .setPositiveButton("OK") { _, _ -> input.text?.toString()?.trim()?.takeIf { it.isNotEmpty() }?.let(onOk) }
            .setNegativeButton("Cancel", null)
            .show()
    }

    // ── Bulk mode ───────────────────────────────────────────────────────────

    private fun setBulkMode(on: Boolean) {
        bulkMode = on
        if (!on) selectedIds.clear()
        adapter?.bulkMode = on
        adapter?.notifyDataSetChanged()
        updateBulkToolbar()
    }

    private fun toggleSelect(site: SavedSite) {
        if (!selectedIds.remove(site.id)) selectedIds.add(site.id)
        adapter?.notifyDataSetChanged()
        updateBulkToolbar()
    }

    private fun updateBulkToolbar() {
        binding.locationBulkToolbar.visibility = if (bulkMode) View.VISIBLE else View.GONE
        binding.locationBulkShareBtn.text = "Share (${selectedIds.size})"
    }

    private fun selectedSites(): List<SavedSite> = sitesRepo.getAll().filter { it.id in selectedIds }

    private fun bulkShare() {
        val sites = selectedSites()
        if (sites.isEmpty()) { Toast.makeText(host.activity, "No sites selected", Toast.LENGTH_SHORT).show(); return }
        shareText(bulkShareText(sites, sharePrefs), "${sites.size} sites")
    }

    private fun bulkDelete() {
        val ids = selectedIds.toSet()
        if (ids.isEmpty()) { Toast.makeText(host.activity, "No sites selected", Toast.LENGTH_SHORT).show(); return }
        AlertDialog.Builder(host.activity)
            .setTitle("Delete ${ids.size} site(s)?")
            .setPositiveButton("Delete") { _, _ ->
                val removed = sitesRepo.deleteBulk(ids)
                setBulkMode(false)
                refresh()
                status("Deleted $removed site(s)")
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun bulkMoveCategory() {
        val ids = selectedIds.toSet()
        if (ids.isEmpty()) { Toast.makeText(host.activity, "No sites selected", Toast.LENGTH_SHORT).show(); return }
        val cats = categoryRepo.getAll()
        AlertDialog.Builder(host.activity)
            .setTitle("Move ${ids.size} site(s) to")
            .setItems(cats.toTypedArray()) { _, which ->
                ids.forEach { sitesRepo.update(it, category = cats[which]) }
                setBulkMode(false)
                refresh()
            }
            .show()
    }
}

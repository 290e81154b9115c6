/*
 * Runs the Location tab from the grid on a Robolectric LocationManager that is given a simulated
 * GPS fix. Runtime permission requests appear as a started activity; answerPermission() takes that
 * intent and sends back a result with the matching names and results. Share and map actions are
 * checked by the intents they start. Since an address lookup runs on its own thread, nextStarted()
 * polls the main looper until an intent shows up. Saved sites are also written straight through
 * SavedSitesRepository or through the sites file, to set up what the tab reads.
 */
package com.fendalin.captureapp.jobs

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.MainActivity
import com.fendalin.captureapp.R
import com.fendalin.captureapp.jobs.TabDialogSupport.dialog
import com.fendalin.captureapp.jobs.TabDialogSupport.edits
import com.fendalin.captureapp.jobs.TabDialogSupport.idle
import com.fendalin.captureapp.jobs.TabDialogSupport.item
import com.fendalin.captureapp.jobs.TabDialogSupport.open
import com.fendalin.captureapp.jobs.TabDialogSupport.positive
import com.fendalin.captureapp.jobs.TabDialogSupport.rows
import com.fendalin.captureapp.jobs.TabDialogSupport.start
import com.fendalin.captureapp.location.SavedSitesRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The Location tab as a user runs it from the grid, on a device whose LocationManager has a GPS fix. */
@RunWith(RobolectricTestRunner::class)
class LocationTabTest {
    /**
     * The action of the intent that a runtime permission request starts, as Robolectric records
     * it.
     */
    private val PERMISSION_SCREEN = "android.content.pm.action.REQUEST_PERMISSIONS"

    private fun lm(ma: MainActivity) = ma.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * Location must be enabled and the GPS provider on, or the simulated fix does not count;
     * accuracy 5 is what the status shows as "±5 m".
     */
    private fun fix(ma: MainActivity, lat: Double, lng: Double) {
        shadowOf(lm(ma)).setLocationEnabled(true)
        shadowOf(lm(ma)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm(ma)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis()
        })
    }

    /** The user answers the system's permission screen the app opened; its result comes back to the activity. */
    private fun answerPermission(ma: MainActivity, allow: Boolean) {
        val screen = shadowOf(ma).nextStartedActivity
        assertEquals(PERMISSION_SCREEN, screen.action)
        val names = screen.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in names)
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*names)
        // Gives the same answer for every requested name: all granted or all denied.
        val results = IntArray(names.size) { if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        shadowOf(ma).receiveResult(screen, android.app.Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results))
        idle()
    }

    private fun status(ma: MainActivity) = ma.findViewById<TextView>(R.id.locationStatusText).text.toString()
    private fun tap(ma: MainActivity, id: Int) { ma.findViewById<View>(id).performClick(); idle() }
    private fun siteRows(ma: MainActivity) = rows(ma, ma.findViewById<RecyclerView>(R.id.locationSavedSitesRecyclerView))
    private fun names(ma: MainActivity) = siteRows(ma).map { it.findViewById<TextView>(R.id.itemSavedSiteName).text.toString() }

    /** The next screen the app started, waiting for the address lookup's thread. */
    private fun nextStarted(ma: MainActivity): Intent {
        repeat(100) {
            idle()
            shadowOf(ma).nextStartedActivity?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("nothing started")
    }

    /**
     * The share goes through a chooser; the text sits in the EXTRA_TEXT of the intent wrapped in
     * EXTRA_INTENT.
     */
    private fun sharedText(ma: MainActivity): String {
        val chooser = nextStarted(ma)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        return (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    @Test
    fun shareMyLocationAsksForPermissionThenSharesTheFix() {
        val ma = start()
        // The fix is set before the tab opens.
        fix(ma, 51.5, -0.12)
        open(ma, "locationTab")
        tap(ma, R.id.locationShareMyLocationBtn)
        // The system's permission screen opens; the user denies: the tab says so.
        answerPermission(ma, allow = false)
        assertEquals("Location permission denied.", status(ma))

        // After a denial, a second tap asks for the permission again.
        tap(ma, R.id.locationShareMyLocationBtn)
        answerPermission(ma, allow = true)
        // Coordinates are shown with six decimals: 51.5 becomes 51.500000 and -0.12 becomes
        // -0.120000.
        assertEquals("Location: 51.500000, -0.120000 (±5 m)", status(ma))
        val d = dialog()
        // Name, coordinates, address, time; leave out the time.
        val boxes = TabDialogSupport.all(d.window!!.decorView).filterIsInstance<CheckBox>()
        // Of the five checkboxes, only the first three start checked.
        assertEquals(listOf(true, true, true, false, false), boxes.map { it.isChecked })
        positive(d)
        // The share text has the name, the six-decimal coordinates and a map search link. The
        // link's query uses the plain doubles (51.5,-0.12), and no time is included.
        assertEquals("My location\n51.500000, -0.120000\nhttps://www.google.com/maps/search/?api=1&query=51.5,-0.12", sharedText(ma))
    }

    @Test
    fun locationOffIsShownInsteadOfAFix() {
        // The permission is granted up front, so no permission screen opens and only the "location
        // off" path runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val ma = start()
        shadowOf(lm(ma)).setLocationEnabled(false)
        open(ma, "locationTab")
        assertEquals("Location services are off.", status(ma))
        tap(ma, R.id.locationShareMyLocationBtn)
        assertEquals("Location services are off. Turn them on and try again.", status(ma))
        // With location services off, the tap starts nothing: no permission screen and no share.
        assertEquals(null, shadowOf(ma).nextStartedActivity)
    }

    @Test
    fun savingASiteOverACutOffSitesFileIsRefusedAndLeavesTheFile() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val ma = start()
        fix(ma, 48.8584, 2.2945)
        // An interrupted write left the sites file cut off.
        val file = java.io.File(ma.filesDir, "saved_sites.json")
        // The JSON stops in the middle of the second entry, so the file can't be parsed.
        val cut = """[{"id":"d1","name":"Depot","lat":1.0,"lng":2.0},{"id":"s2","name":"Sh"""
        file.writeText(cut)
        open(ma, "locationTab")
        tap(ma, R.id.locationSaveSiteBtn)
        edits(dialog()).single().setText("Tower")
        positive(dialog())
        // The refused save leaves the file exactly as it was, not a rewritten list that holds only
        // the new site.
        assertEquals(cut, file.readText())
        assertEquals("Could not save site \"Tower\"", status(ma))
    }

    @Test
    fun savedSitesCategoriesAndBulkActions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val ma = start()
        fix(ma, 48.8584, 2.2945)
        open(ma, "locationTab")

        // Save the current position as a site.
        tap(ma, R.id.locationSaveSiteBtn)
        edits(dialog()).single().setText("Tower")
        positive(dialog())
        assertEquals("Saved site \"Tower\"", status(ma))
        var row = siteRows(ma).single()
        assertEquals("Tower", row.findViewById<TextView>(R.id.itemSavedSiteName).text.toString())
        // The row's coordinates are the given doubles as they stand, not padded to six decimals.
        assertEquals("48.8584, 2.2945", row.findViewById<TextView>(R.id.itemSavedSiteCoords).text.toString())
        assertEquals("Category: Uncategorized", row.findViewById<TextView>(R.id.itemSavedSiteCategoryRank).text.toString())
        row.findViewById<View>(R.id.itemSavedSiteOpenMaps).performClick(); idle()
        var started = nextStarted(ma)
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://www.google.com/maps/search/?api=1&query=48.8584,2.2945", started.dataString)
        // Depot is added through the repository and not through the tab; it appears in the list by
        // the time the bulk step below runs.
        SavedSitesRepository(ma).add("Depot", 1.0, 2.0)

        // Categories: add, rename, remove.
        fun filterButtons() = ma.findViewById<android.view.ViewGroup>(R.id.locationCategoryFilterContainer).let { c -> (0 until c.childCount).map { (c.getChildAt(it) as Button).text.toString() } }
        tap(ma, R.id.locationManageCategoriesBtn)
        // The first manage dialog's positive button opens a name prompt; the new category goes to
        // the end of the list.
        positive(dialog())
        edits(dialog()).single().setText("Clients")
        positive(dialog())
        assertEquals(listOf("All", "Uncategorized", "Work", "Business", "Home", "Hobbies", "Clients"), filterButtons())
        tap(ma, R.id.locationManageCategoriesBtn)
        // The manage list has no "All" entry, so index 5 is Clients (Uncategorized 0, Work 1,
        // Business 2, Home 3, Hobbies 4).
        item(dialog(), 5)
        item(dialog(), 0) // Rename
        edits(dialog()).single().setText("Key clients")
        positive(dialog())
        assertEquals("Key clients", filterButtons().last())
        tap(ma, R.id.locationManageCategoriesBtn)
        // Index 4 is Hobbies, and its action dialog's item 1 removes it.
        item(dialog(), 4)
        item(dialog(), 1) // Remove "Hobbies"
        assertEquals(listOf("All", "Uncategorized", "Work", "Business", "Home", "Key clients"), filterButtons())

        // Bulk: a long press selects, the toolbar counts, share, move to a category, delete. Newest first.
        assertEquals(listOf("Depot", "Tower"), names(ma))
        // A long press turns on selection mode with that row selected; a checkbox tap on the
        // second row brings the count to 2.
        siteRows(ma)[0].performLongClick(); idle()
        assertEquals(View.VISIBLE, ma.findViewById<View>(R.id.locationBulkToolbar).visibility)
        siteRows(ma)[1].findViewById<CheckBox>(R.id.itemSavedSiteSelectCheckbox).performClick(); idle()
        assertEquals("Share (2)", ma.findViewById<TextView>(R.id.locationBulkShareBtn).text.toString())
        tap(ma, R.id.locationBulkShareBtn)
        val shared = sharedText(ma)
        // Sites are separated by a blank line, and each starts with its name and then its
        // six-decimal coordinates.
        assertEquals(2, shared.split("\n\n").size)
        assertTrue(shared, shared.startsWith("Depot\n1.000000, 2.000000\n"))
        assertTrue(shared, shared.contains("\n\nTower\n48.858400, 2.294500\n"))
        tap(ma, R.id.locationBulkMoveCategoryBtn)
        // After Hobbies is removed, index 4 of the move dialog is Key clients; the move ends
        // selection and hides the toolbar.
        item(dialog(), 4) // Key clients
        assertEquals(View.GONE, ma.findViewById<View>(R.id.locationBulkToolbar).visibility)
        // Filter child 5 is Key clients and holds both sites; child 2 is Work and holds none;
        // child 0 (All) shows everything again.
        ma.findViewById<android.view.ViewGroup>(R.id.locationCategoryFilterContainer).getChildAt(5).performClick(); idle()
        assertEquals(listOf("Depot", "Tower"), names(ma))
        ma.findViewById<android.view.ViewGroup>(R.id.locationCategoryFilterContainer).getChildAt(2).performClick(); idle()
        assertEquals(emptyList<String>(), names(ma))
        ma.findViewById<android.view.ViewGroup>(R.id.locationCategoryFilterContainer).getChildAt(0).performClick(); idle()

        // Bulk delete with nothing selected is refused; then delete both.
        siteRows(ma)[0].performLongClick(); idle()
        siteRows(ma)[0].findViewById<CheckBox>(R.id.itemSavedSiteSelectCheckbox).performClick(); idle()
        tap(ma, R.id.locationBulkDeleteBtn)
        assertEquals("No sites selected", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        // Tapping every checkbox selects both sites, since none was selected before.
        siteRows(ma).forEach { it.findViewById<CheckBox>(R.id.itemSavedSiteSelectCheckbox).performClick() }
        idle()
        tap(ma, R.id.locationBulkDeleteBtn)
        positive(dialog())
        assertEquals("Deleted 2 site(s)", status(ma))
        assertEquals(emptyList<String>(), names(ma))

        // A single site's delete.
        SavedSitesRepository(ma).add("Shed", 3.0, 4.0)
        open(ma, "locationTab")
        siteRows(ma).single().findViewById<View>(R.id.itemSavedSiteDelete).performClick(); idle()
        positive(dialog())
        assertEquals(emptyList<String>(), names(ma))
    }
}

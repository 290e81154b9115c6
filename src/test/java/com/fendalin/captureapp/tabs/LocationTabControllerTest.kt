/*
 * Exercises the location tab controller under Robolectric in two ways. A pure check confirms that
 * the category filter keeps only matching sites and that FILTER_ALL keeps every site. A full save
 * flow then runs: tapping the save button first asks the host for fine location, and the test
 * grants it, seeds a GPS last-known fix and reports the grant back through onPermissionResult.
 * Confirming the naming dialog that follows must store the site in SavedSitesRepository, add a row
 * to the saved-sites list and show a status line starting with "Saved site".
 */
package com.fendalin.captureapp.tabs

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.R
import com.fendalin.captureapp.location.SavedSite
import com.fendalin.captureapp.location.SavedSitesRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LocationTabControllerTest {

    @Test
    fun categoryFilterKeepsOnlyThatCategory() {
        val sites = listOf(
            SavedSite("1", "A", 0.0, 0.0, "t", category = "Work"),
            SavedSite("2", "B", 0.0, 0.0, "t", category = "Home")
        )
        // Only site 2 has category Home, so the filter yields just its id, and the list of ids is
        // compared in order.
        assertEquals(listOf("2"), LocationTabController.filterSites(sites, "Home").map { it.id })
        assertEquals(2, LocationTabController.filterSites(sites, LocationTabController.FILTER_ALL).size)
    }

    @Test
    fun saveSiteAsksPermissionThenStoresTheCurrentFix() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val view = LayoutInflater.from(activity).inflate(R.layout.tab_location, null)
        activity.setContentView(view)
        // TestHost records requestPermission calls instead of showing a system prompt, so the
        // request can be asserted on directly.
        val host = TestHost(activity)
        val controller = LocationTabController(host.host)
        controller.bind(view)
        // Work the controller posts to the main looper runs only when the looper is idled, so idle
        // is called after each step that should post.
        val idle = { shadowOf(Looper.getMainLooper()).idle() }

        view.findViewById<Button>(R.id.locationSaveSiteBtn).performClick()
        // No permission is granted yet, so the click must end in exactly one request, for fine
        // location.
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), host.requestedPermissions)

        // The grant, the enabled provider and a recent GPS fix are all set before the result
        // callback, so the controller finds a permitted provider with a last-known location when
        // it reacts.
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 48.2; longitude = 16.37; time = System.currentTimeMillis()
        })
        controller.onPermissionResult(Manifest.permission.ACCESS_FINE_LOCATION, true)
        idle()

        // The name field is found by walking the dialog's view tree to the first EditText, so the
        // test does not depend on a view id inside the dialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val root = dialog.window!!.decorView as android.view.ViewGroup
        fun find(v: View): EditText? = when (v) {
            is EditText -> v
            is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        find(root)!!.setText("Substation")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()

        val sites = SavedSitesRepository(activity).getAll()
        assertEquals(listOf("Substation"), sites.map { it.name })
        assertEquals(48.2, sites[0].lat, 1e-9)
        // The list adapter must show the new site without the view being bound again.
        assertEquals(1, view.findViewById<RecyclerView>(R.id.locationSavedSitesRecyclerView).adapter!!.itemCount)
        assertTrue(view.findViewById<TextView>(R.id.locationStatusText).text.startsWith("Saved site"))
    }
}

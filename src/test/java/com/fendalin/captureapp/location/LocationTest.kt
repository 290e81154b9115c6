package com.fendalin.captureapp.location

import com.fendalin.captureapp.tabs.LocationTabController
import org.junit.Assert.assertEquals
import org.junit.Test

class LocationTest {
    @Test
    fun shareTextHonoursIncludeFlagsAndAlwaysLinksMaps() {
        val all = LocationHelper.buildShareText("Depot", 51.5, -0.12, "1 Main St", 0L, true, true, true, false)
        assertEquals("Depot\n51.500000, -0.120000\n1 Main St\nhttps://www.google.com/maps/search/?api=1&query=51.5,-0.12", all)
        val bare = LocationHelper.buildShareText("Depot", 1.0, 2.0, null, 0L, false, false, true, false)
        assertEquals("https://www.google.com/maps/search/?api=1&query=1.0,2.0", bare)
    }

    @Test
    fun categoryFilterKeepsOnlyThatCategory() {
        val sites = listOf(
            SavedSite("1", "A", 0.0, 0.0, "t", category = "Work"),
            SavedSite("2", "B", 0.0, 0.0, "t", category = "Home")
        )
        assertEquals(listOf("2"), LocationTabController.filterSites(sites, "Home").map { it.id })
        assertEquals(2, LocationTabController.filterSites(sites, LocationTabController.FILTER_ALL).size)
    }
}

/*
 * Checks that the location share text includes only the parts whose flags are set, and that the
 * maps search link appears both when every part is included and when only the link remains.
 */
package com.fendalin.captureapp.location

import org.junit.Assert.assertEquals
import org.junit.Test

class LocationTest {
    @Test
    fun shareTextHonoursIncludeFlagsAndAlwaysLinksMaps() {
        val all = LocationHelper.buildShareText("Depot", 51.5, -0.12, "1 Main St", 0L, true, true, true, false)
        // Coordinates appear twice in different formats: fixed six decimals in the text
        // (51.500000) and plain Double text in the query (51.5).
        assertEquals("Depot\n51.500000, -0.120000\n1 Main St\nhttps://www.google.com/maps/search/?api=1&query=51.5,-0.12", all)
        // With the first two flags off and no address, only the link remains, and 1.0 stays 1.0 in
        // the query.
        val bare = LocationHelper.buildShareText("Depot", 1.0, 2.0, null, 0L, false, false, true, false)
        assertEquals("https://www.google.com/maps/search/?api=1&query=1.0,2.0", bare)
    }
}

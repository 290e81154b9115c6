/*
 * Orders music tracks by their lower-cased names, so letter case does not affect the order.
 */
package com.fendalin.captureapp.webserver

class MusicTrackNameComparator2 : Comparator<FttWebServer.MusicTrack> {
    override fun compare(a: FttWebServer.MusicTrack, b: FttWebServer.MusicTrack): Int = compareValues(
        a.name.lowercase(),
        b.name.lowercase()
    )
}

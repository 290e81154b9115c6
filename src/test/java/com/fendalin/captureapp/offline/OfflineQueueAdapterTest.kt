/*
 * Checks the offline queue list's text helpers: the body snippet and the sync status line.
 */
package com.fendalin.captureapp.offline

import com.fendalin.captureapp.notes.Note
import org.junit.Assert.assertEquals
import org.junit.Test

class OfflineQueueAdapterTest {
    @Test
    fun snippetFlattensAndCutsLongBodies() {
        // A whitespace-only body shows a dash, and line breaks become single spaces.
        assertEquals("—", OfflineQueueAdapter.snippet("  \n "))
        assertEquals("a b", OfflineQueueAdapter.snippet("a\nb"))
        // Bodies over 80 characters are cut to 80 plus an ellipsis, so 81 characters give 80 and
        // the ellipsis.
        assertEquals("x".repeat(80) + "…", OfflineQueueAdapter.snippet("x".repeat(81)))
    }

    @Test
    fun statusShowsRemoteIdWhenAssigned() {
        val note = Note("1", "t", "b", "", "c", "u")
        // A note without a remote ID reads as local only; once one is assigned, it is named in the
        // status.
        assertEquals("Pending sync · Local only", OfflineQueueAdapter.statusText(note))
        assertEquals("Pending sync · Remote ID r9", OfflineQueueAdapter.statusText(note.copy(remoteId = "r9")))
    }
}

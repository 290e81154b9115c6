/*
 * Tests DriveClonerTabController's pure helpers: validating a source and target pair, and naming
 * the clone folder from a volume label and a time.
 */
package com.fendalin.captureapp.tabs

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Locale

class DriveClonerTabControllerTest {

    @Test
    fun targetMustDifferFromAndNotLieInsideTheSource() {
        // validateSelection returns null for an acceptable pair and a non-null result otherwise.
        // In the next check, a trailing slash does not hide that the two paths are the same.
        assertNull(DriveClonerTabController.validateSelection("/storage/emulated/0", "/storage/ABCD-1234"))
        assertNotNull(DriveClonerTabController.validateSelection("/storage/ABCD-1234", "/storage/ABCD-1234/"))
        assertNotNull(DriveClonerTabController.validateSelection("/storage/emulated/0", "/storage/emulated/0/backup"))
        // A sibling whose name merely starts with the source's is fine.
        assertNull(DriveClonerTabController.validateSelection("/storage/emulated/0", "/storage/emulated/01"))
        // A null source is rejected.
        assertNotNull(DriveClonerTabController.validateSelection(null, "/storage/x"))
    }

    @Test
    fun cloneFolderNameIsFileSafe() {
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse("2024-03-05 14:07:09")!!
        // Spaces become underscores and brackets are dropped, then the time is appended as
        // yyyyMMdd_HHmmss: 14:07:09 on 2024-03-05 gives 20240305_140709.
        assertEquals("DriveClone_USB_drive_SanDisk_20240305_140709", DriveClonerTabController.cloneFolderName("USB drive (SanDisk)", date))
        // A label that leaves nothing usable falls back to the word volume.
        assertEquals("DriveClone_volume_20240305_140709", DriveClonerTabController.cloneFolderName("//", date))
    }
}

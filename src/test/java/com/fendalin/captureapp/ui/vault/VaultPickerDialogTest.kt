package com.fendalin.captureapp.ui.vault

import org.junit.Assert.assertEquals
import org.junit.Test

class VaultPickerDialogTest {

    private val entries = listOf(
        VaultEntry("1", "Office router", "Network", credentialType = "ssh"),
        VaultEntry("2", "Cloud key", "API", credentialType = "api_token"),
        VaultEntry("3", "Guest", "WiFi", credentialType = "wifi"),
    )

    @Test
    fun filterMatchesLabelCategoryOrTypeIgnoringCase() {
        assertEquals(listOf("1"), VaultPickerDialog.filter(entries, "ROUTER").map { it.id })
        assertEquals(listOf("2"), VaultPickerDialog.filter(entries, " api ").map { it.id })
        assertEquals(listOf("1"), VaultPickerDialog.filter(entries, "ssh").map { it.id })
        assertEquals(entries, VaultPickerDialog.filter(entries, "  "))
        assertEquals(emptyList<VaultEntry>(), VaultPickerDialog.filter(entries, "printer"))
    }
}

package com.fendalin.captureapp.ui.vault

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class VaultPinSheetTest {

    @Test
    fun newPinMustBeLongEnoughDigitsOnlyAndConfirmed() {
        assertEquals("PIN must have at least 4 digits", VaultPinSheet.validateNewPin("123", "123"))
        assertEquals("PIN must contain digits only", VaultPinSheet.validateNewPin("12a4", "12a4"))
        assertEquals("PINs do not match", VaultPinSheet.validateNewPin("1234", "1235"))
        assertNull(VaultPinSheet.validateNewPin(" 1234 ", "1234"))
    }
}

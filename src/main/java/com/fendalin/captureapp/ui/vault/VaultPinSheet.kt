package com.fendalin.captureapp.ui.vault

import android.app.Activity
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast

import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.databinding.BottomSheetVaultPinBinding

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

private const val TAG = "VaultPinSheet"

/**
 * The vault PIN bottom sheet (bottom_sheet_vault_pin) in its four modes: unlock, set or change,
 * manage (change/remove) and the first-time offer to set a PIN. The PIN itself is kept by
 * [VaultPinManager].
 */
object VaultPinSheet {

    /** Shortest PIN accepted when setting one. */
    const val MIN_PIN_LENGTH = 4

    /**
     * Checks a new PIN and its confirmation; returns the error to show, or null when the PIN can
     * be saved. Surrounding spaces are ignored, as in the unlock sheet.
     */
    fun validateNewPin(pin: String, confirm: String): String? {
        val p = pin.trim()
        return when {
            p.length < MIN_PIN_LENGTH -> "PIN must have at least $MIN_PIN_LENGTH digits"
            !p.all { it.isDigit() } -> "PIN must contain digits only"
            p != confirm.trim() -> "PINs do not match"
            else -> null
        }
    }

    /** Asks for the PIN; [onUnlocked] runs after a correct one. A wrong PIN keeps the sheet open. */
    fun showUnlock(activity: Activity, subtitle: String, onUnlocked: () -> Unit) {
        show(activity) { dialog, b ->
            b.vaultPinTitle.text = "Vault Locked"
            b.vaultPinSubtitle.text = subtitle
            b.vaultPinUnlockSection.visibility = View.VISIBLE
            b.vaultPinActionBtn.text = "Unlock"
            b.vaultPinActionBtn.setOnClickListener {
                val pin = b.vaultPinUnlockInput.text?.toString()?.trim().orEmpty()
                if (VaultPinManager.checkPin(activity.applicationContext, pin)) {
                    dialog.dismiss()
                    onUnlocked()
                } else {
                    showError(b, "Incorrect PIN")
                    b.vaultPinUnlockInput.text?.clear()
                }
            }
        }
    }

    /** Sets a new PIN (or replaces the current one); [onDone] runs after it is saved. */
    fun showSetPin(activity: Activity, onDone: () -> Unit) {
        show(activity) { dialog, b ->
            b.vaultPinTitle.text = if (VaultPinManager.isPinSet(activity)) "Change PIN" else "Set Vault PIN"
            b.vaultPinSubtitle.text = "At least $MIN_PIN_LENGTH digits."
            b.vaultPinSetSection.visibility = View.VISIBLE
            b.vaultPinActionBtn.text = "Save"
            b.vaultPinActionBtn.setOnClickListener {
                val pin = b.vaultPinNewInput.text?.toString().orEmpty()
                val error = validateNewPin(pin, b.vaultPinConfirmInput.text?.toString().orEmpty())
                if (error != null) {
                    showError(b, error)
                    return@setOnClickListener
                }
                VaultPinManager.setPin(activity.applicationContext, pin.trim())
                AppLogger.info(TAG, "Vault PIN set")
                Toast.makeText(activity, "PIN saved", Toast.LENGTH_SHORT).show()
                dialog.dismiss()
                onDone()
            }
        }
    }

    /** Change or remove the PIN; [onChanged] runs after either. */
    fun showManage(activity: Activity, onChanged: () -> Unit) {
        show(activity) { dialog, b ->
            b.vaultPinTitle.text = "Vault PIN"
            b.vaultPinSubtitle.text = "A PIN is set."
            b.vaultPinManageSection.visibility = View.VISIBLE
            b.vaultPinActionBtn.visibility = View.GONE
            b.vaultPinChangePinBtn.setOnClickListener {
                dialog.dismiss()
                showSetPin(activity, onChanged)
            }
            b.vaultPinRemovePinBtn.setOnClickListener {
                VaultPinManager.clearPin(activity.applicationContext)
                AppLogger.info(TAG, "Vault PIN removed")
                Toast.makeText(activity, "PIN removed", Toast.LENGTH_SHORT).show()
                dialog.dismiss()
                onChanged()
            }
        }
    }

    /** Offers to set a PIN; Skip just closes the sheet. */
    fun showFirstTime(activity: Activity, onDone: () -> Unit) {
        show(activity) { dialog, b ->
            b.vaultPinTitle.text = "Protect your vault"
            b.vaultPinSubtitle.text = "Set a PIN to lock the vault and chosen tabs."
            b.vaultPinFirstTimeSection.visibility = View.VISIBLE
            b.vaultPinButtonRow.visibility = View.GONE
            b.vaultPinActionBtn.visibility = View.GONE
            b.vaultPinCancelBtn.visibility = View.GONE
            b.vaultPinSetNowBtn.setOnClickListener {
                dialog.dismiss()
                showSetPin(activity, onDone)
            }
            b.vaultPinSkipBtn.setOnClickListener { dialog.dismiss() }
        }
    }

    private fun showError(b: BottomSheetVaultPinBinding, message: String) {
        b.vaultPinErrorText.text = message
        b.vaultPinErrorText.visibility = View.VISIBLE
    }

    private fun show(activity: Activity, setup: (BottomSheetDialog, BottomSheetVaultPinBinding) -> Unit) {
        try {
            val dialog = BottomSheetDialog(activity)
            val b = BottomSheetVaultPinBinding.inflate(LayoutInflater.from(activity))
            dialog.setContentView(b.root)
            dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            dialog.behavior.skipCollapsed = true
            // Every section starts hidden; the mode shows its own.
            b.vaultPinFirstTimeSection.visibility = View.GONE
            b.vaultPinSetSection.visibility = View.GONE
            b.vaultPinUnlockSection.visibility = View.GONE
            b.vaultPinManageSection.visibility = View.GONE
            b.vaultPinErrorText.visibility = View.GONE
            val pinType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            b.vaultPinUnlockInput.inputType = pinType
            b.vaultPinNewInput.inputType = pinType
            b.vaultPinConfirmInput.inputType = pinType
            b.vaultPinCancelBtn.text = "Cancel"
            b.vaultPinCancelBtn.setOnClickListener { dialog.dismiss() }
            setup(dialog, b)
            dialog.show()
        } catch (e: Exception) {
            Log.e(TAG, "show: ${e.message}", e)
            Toast.makeText(activity, "Could not open PIN sheet", Toast.LENGTH_SHORT).show()
        }
    }
}

/*
 * Seek bar listener that updates a label with the scan display delay in milliseconds on every
 * progress change and saves the value to settings only when a touch drag ends.
 */
package com.fendalin.captureapp.tabs

import android.widget.SeekBar
import android.widget.TextView

internal class BarcodeScanDelaySeekListener(
    private val barcodeScanDelayLabel: TextView?,
    private val controller: SettingsTabController,
    private val barcodeScanDelaySeek: SeekBar
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(sb: SeekBar?, progress: Int, fromUser: Boolean) {
        // fromUser is ignored, so progress set in code also updates the label.
        barcodeScanDelayLabel?.text = "Scan display delay: ${progress}ms"
    }

    override fun onStartTrackingTouch(sb: SeekBar?) {}

    override fun onStopTrackingTouch(sb: SeekBar?) {
        // Saving is done only on release, so a progress set in code does not write the preference.
        controller.settingsPreferences.setBarcodeScanDisplayDelayMs(barcodeScanDelaySeek.progress)
    }
}

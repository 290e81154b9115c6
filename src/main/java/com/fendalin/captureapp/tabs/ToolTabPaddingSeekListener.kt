/*
 * Seek bar listener that shows the tool tab content padding in dp on every progress change and
 * saves it to settings only when a touch drag ends.
 */
package com.fendalin.captureapp.tabs

import android.widget.SeekBar
import android.widget.TextView

internal class ToolTabPaddingSeekListener(
    private val toolTabPaddingLabel: TextView?,
    private val controller: SettingsTabController,
    private val toolTabPaddingSeek: SeekBar
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(sb: SeekBar?, progress: Int, fromUser: Boolean) {
        // fromUser is ignored, so progress set in code also updates the label.
        toolTabPaddingLabel?.text = "${progress}dp"
    }

    override fun onStartTrackingTouch(sb: SeekBar?) {}

    override fun onStopTrackingTouch(sb: SeekBar?) {
        // The progress is stored as-is as dp. For example, a progress of 12 saves 12.
        controller.settingsPreferences.setToolTabContentPaddingDp(toolTabPaddingSeek.progress)
    }
}

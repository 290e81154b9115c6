/*
 * Shows a SeekBar's progress as a bare percentage in a TextView while the bar moves; the touch
 * callbacks do nothing.
 */
package com.fendalin.captureapp.camera

import android.widget.SeekBar
import android.widget.TextView

/**
 * SeekBar listener for adjusting camera text/label opacity using progress bar.
 */
class OpacityListener(
    private val opacityLabel: TextView?
) : SeekBar.OnSeekBarChangeListener {
    
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Progress is used unchanged, so the text reads as a true percentage only on a bar whose
        // max is 100. For example, progress 65 shows "65%".
        val alphaPercent = progress
        opacityLabel?.text = "$alphaPercent%"
    }
    
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }
    
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }
}

/*
 * Writes a SeekBar's progress into a TextView as a horizontal pixel position; the touch callbacks
 * do nothing.
 */
package com.fendalin.captureapp.camera

import android.widget.SeekBar
import android.widget.TextView

/**
 * SeekBar listener for adjusting camera text horizontal position.
 */
class PlacementXListener(
    private val placementXLabel: TextView?
) : SeekBar.OnSeekBarChangeListener {
    
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // fromUser is ignored, so progress set in code also relabels. For example, 250 shows "Text
        // Placement X: 250px", and a null label skips the update.
        placementXLabel?.text = "Text Placement X: ${progress}px"
    }
    
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }
    
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }
}

/*
 * Writes a SeekBar's progress into a TextView as a vertical pixel position; the touch callbacks do
 * nothing.
 */
package com.fendalin.captureapp.camera

import android.widget.SeekBar
import android.widget.TextView

/**
 * SeekBar listener for adjusting camera text vertical position.
 */
class PlacementYListener(
    private val placementYLabel: TextView?
) : SeekBar.OnSeekBarChangeListener {
    
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // fromUser is ignored, so progress set in code also relabels. For example, 800 shows "Text
        // Placement Y: 800px", and a null label skips the update.
        placementYLabel?.text = "Text Placement Y: ${progress}px"
    }
    
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }
    
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }
}

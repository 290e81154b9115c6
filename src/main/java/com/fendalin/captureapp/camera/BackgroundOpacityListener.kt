/*
 * Writes a SeekBar's progress into a TextView as a percentage while the bar moves; the touch
 * callbacks do nothing.
 */
package com.fendalin.captureapp.camera

import android.widget.SeekBar
import android.widget.TextView

/**
 * SeekBar listener for adjusting camera background opacity.
 */
class BackgroundOpacityListener(
    private val bgOpacityLabel: TextView?
) : SeekBar.OnSeekBarChangeListener {
    
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Runs for drags and for progress set in code alike, since fromUser is ignored. For
        // example, 40 shows "Background Opacity: 40%", and a null label makes this a no-op.
        bgOpacityLabel?.text = "Background Opacity: ${progress}%"
    }
    
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }
    
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }
}

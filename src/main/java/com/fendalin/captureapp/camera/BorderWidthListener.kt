/*
 * Writes a SeekBar's progress into a TextView as a pixel width; the touch callbacks do nothing.
 */
package com.fendalin.captureapp.camera

import android.widget.SeekBar
import android.widget.TextView

/**
 * SeekBar listener for adjusting camera text border width.
 */
class BorderWidthListener(
    private val borderWidthLabel: TextView?
) : SeekBar.OnSeekBarChangeListener {
    
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // fromUser is ignored, so setting progress in code relabels too. For example, progress 3
        // shows "Border Width: 3px", and a null label skips the update.
        borderWidthLabel?.text = "Border Width: ${progress}px"
    }
    
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }
    
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }
}

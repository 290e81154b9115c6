/*
 * Writes a SeekBar's progress into a TextView as a text size in sp; the touch callbacks do
 * nothing.
 */
package com.fendalin.captureapp.camera

import android.widget.SeekBar
import android.widget.TextView

/**
 * SeekBar listener for adjusting camera text/label size.
 */
class TextSizeListener(
    private val textSizeLabel: TextView?
) : SeekBar.OnSeekBarChangeListener {
    
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // fromUser is ignored, so progress set in code relabels too. For example, 24 shows "Label
        // Text Size: 24sp", and a null label skips the update.
        textSizeLabel?.text = "Label Text Size: ${progress}sp"
    }
    
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }
    
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }
}

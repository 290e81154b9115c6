/*
 * Refreshes a theme color preview after each text edit by handing the three color inputs and the
 * preview row to the controller.
 */
package com.fendalin.captureapp.tabs

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

class CustomThemePreviewWatcher(
    private val primaryInput: EditText,
    private val surfaceInput: EditText,
    private val accentInput: EditText,
    private val previewRow: View,
    private val controller: ThemeTabController,
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        // The changed Editable is ignored, so all three inputs are reread on every change.
        controller.updatePreview(primaryInput, surfaceInput, accentInput, previewRow)
    }
}

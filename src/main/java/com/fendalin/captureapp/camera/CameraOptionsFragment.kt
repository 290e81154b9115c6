/*
 * Builds a scrollable bottom sheet entirely in code that edits the values held by
 * CameraOptionsPreferences. onCreateView creates the preferences, adds headers, switches, text
 * inputs and SeekBars to one vertical column, and keeps each control in a lateinit field. It then
 * calls loadValues to show the stored values. Reset restores defaults and reloads the controls,
 * Cancel closes without writing, and Save copies every control back before closing. Because the
 * control fields are assigned only in onCreateView, loadValues and saveAndDismiss must not run
 * before it.
 */
package com.fendalin.captureapp.camera

import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import com.fendalin.captureapp.console.AppLogger
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * This TAG is private to the file and serves both Log and AppLogger, so it does not clash with
 * CameraEngine's companion TAG.
 */
private const val TAG = "CameraOptionsFragment"

/**
 * Camera options sheet: labels, label styling, overlay lines, location and post-capture preview,
 * all kept in [CameraOptionsPreferences]. The SeekBar listeners of this package relabel while
 * dragging; nothing is stored until Save.
 */
class CameraOptionsFragment : BottomSheetDialogFragment() {

    companion object {
        /**
         * Takes no arguments. All state comes from preferences when the view is built.
         */
        fun newInstance(): CameraOptionsFragment = CameraOptionsFragment()
    }

    /**
     * A new instance is created in every onCreateView, so each showing of the sheet reads the
     * values stored at that moment.
     */
    private lateinit var options: CameraOptionsPreferences

    /**
     * Reading any of these control fields before onCreateView assigns them throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var labelsSwitch: SwitchCompat
    private lateinit var autoIncrementSwitch: SwitchCompat
    private lateinit var prefixInput: EditText
    private lateinit var defaultLabelInput: EditText
    private lateinit var counterInput: EditText
    private lateinit var drawLabelsSwitch: SwitchCompat
    private lateinit var textSizeSeek: SeekBar
    private lateinit var placementXSeek: SeekBar
    private lateinit var placementYSeek: SeekBar
    private lateinit var borderSwitch: SwitchCompat
    private lateinit var borderWidthSeek: SeekBar
    private lateinit var bgOpacitySeek: SeekBar
    private lateinit var overlaySwitch: SwitchCompat
    private lateinit var overlayOpacitySeek: SeekBar
    private lateinit var timestampSwitch: SwitchCompat
    private lateinit var deviceNameSwitch: SwitchCompat
    private lateinit var locationLabelSwitch: SwitchCompat
    private lateinit var locationMetadataSwitch: SwitchCompat
    private lateinit var previewSwitch: SwitchCompat

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ctx = requireContext()
        options = CameraOptionsPreferences(ctx)
        // This converts 16dp to pixels. For example, a density of 2.75 gives 44.
        val pad = (16 * resources.displayMetrics.density).toInt()
        val column = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
        }

        // header does not add its view to a parent, unlike the other helpers, so its result is
        // added here.
        column.addView(header("Camera Options", 18f))

        column.addView(header("Labels", 15f))
        // switch, input, seek and text each append their view to column as they create it, so the
        // order of these calls is the on-screen order.
        labelsSwitch = switch(column, "Add labels to photos")
        autoIncrementSwitch = switch(column, "Auto-increment label number")
        prefixInput = input(column, "Label prefix", InputType.TYPE_CLASS_TEXT)
        defaultLabelInput = input(column, "Default label", InputType.TYPE_CLASS_TEXT)
        counterInput = input(column, "Next number", InputType.TYPE_CLASS_NUMBER)
        drawLabelsSwitch = switch(column, "Draw labels on photos")

        // Each SeekBar gets a TextView placed just above it. The bar's listener rewrites only that
        // TextView and never the stored option.
        val textSizeLabel = text(column)
        // The max values fix the ranges the sheet can save. They are 0..48 for text size, 0..1000
        // for placement, 0..8 for border width and 0..100 for both opacities, because progress
        // cannot leave 0..max.
        textSizeSeek = seek(column, 48, TextSizeListener(textSizeLabel))
        val placementXLabel = text(column)
        placementXSeek = seek(column, 1000, PlacementXListener(placementXLabel))
        val placementYLabel = text(column)
        placementYSeek = seek(column, 1000, PlacementYListener(placementYLabel))
        borderSwitch = switch(column, "Label border")
        val borderWidthLabel = text(column)
        borderWidthSeek = seek(column, 8, BorderWidthListener(borderWidthLabel))
        val bgOpacityLabel = text(column)
        bgOpacitySeek = seek(column, 100, BackgroundOpacityListener(bgOpacityLabel))

        column.addView(header("Overlay", 15f))
        overlaySwitch = switch(column, "Overlay lines on photos")
        val overlayOpacityLabel = text(column)
        overlayOpacitySeek = seek(column, 100, OpacityListener(overlayOpacityLabel))
        timestampSwitch = switch(column, "Include timestamp")
        deviceNameSwitch = switch(column, "Include device name")

        column.addView(header("Location", 15f))
        locationLabelSwitch = switch(column, "Location on label")
        locationMetadataSwitch = switch(column, "Save location with photo")

        column.addView(header("After capture", 15f))
        previewSwitch = switch(column, "Preview photo after capture")

        val buttons = LinearLayout(ctx).apply { orientation = LinearLayout.HORIZONTAL }
        buttons.addView(Button(ctx).apply {
            text = "Reset"
            setOnClickListener {
                // Defaults are written first and then reloaded, so the controls show exactly what
                // is now stored. The sheet stays open.
                options.resetToDefaults()
                loadValues()
            }
        })
        buttons.addView(Button(ctx).apply {
            text = "Cancel"
            // Nothing is written, so any edits on screen are discarded.
            setOnClickListener { dismiss() }
        })
        buttons.addView(Button(ctx).apply {
            text = "Save"
            setOnClickListener { saveAndDismiss() }
        })
        column.addView(buttons)

        // This must come after every control exists, because loadValues touches all the lateinit
        // fields.
        loadValues()
        // The column is wrapped in a ScrollView so the long form can scroll inside the sheet.
        return ScrollView(ctx).apply { addView(column) }
    }

    /**
     * Fills every control from the stored options; setting progress also runs the relabelling
     * listeners.
     */
    private fun loadValues() {
        labelsSwitch.isChecked = options.isLabelsEnabled
        autoIncrementSwitch.isChecked = options.isAutoIncrementEnabled
        prefixInput.setText(options.labelPrefix)
        defaultLabelInput.setText(options.defaultLabel)
        // The counter is shown as plain digits, so 7 appears as "7".
        counterInput.setText(options.labelCounter.toString())
        drawLabelsSwitch.isChecked = options.isDrawLabelsOnPhotos
        // A stored value outside the bar's 0..max range is clamped by the SeekBar on display. A
        // later Save then writes the clamped value back.
        textSizeSeek.progress = options.labelTextSize
        placementXSeek.progress = options.labelTextPlacementX
        placementYSeek.progress = options.labelTextPlacementY
        borderSwitch.isChecked = options.isLabelBorderEnabled
        borderWidthSeek.progress = options.labelBorderWidth
        bgOpacitySeek.progress = options.labelBackgroundOpacity
        overlaySwitch.isChecked = options.isOverlayEnabled
        overlayOpacitySeek.progress = options.overlayOpacity
        timestampSwitch.isChecked = options.isOverlayTimestampEnabled
        deviceNameSwitch.isChecked = options.isOverlayDeviceNameEnabled
        locationLabelSwitch.isChecked = options.isLocationLabelEnabled
        locationMetadataSwitch.isChecked = options.isLocationMetadataEnabled
        previewSwitch.isChecked = options.postCapturePreviewEnabled
    }

    /**
     * Stores every control. The options' own setters clamp sizes and opacities; an empty or
     * unreadable number keeps the stored counter.
     */
    internal fun saveAndDismiss() {
        try {
            options.isLabelsEnabled = labelsSwitch.isChecked
            options.isAutoIncrementEnabled = autoIncrementSwitch.isChecked
            // Prefix and default label are trimmed, so "  A " is stored as "A". A blank field
            // stores an empty string.
            options.labelPrefix = prefixInput.text.toString().trim()
            options.defaultLabel = defaultLabelInput.text.toString().trim()
            // For example, " 012 " trims and parses to 12. Text too large for an Int, such as
            // "99999999999", fails toIntOrNull and is skipped like an empty field.
            counterInput.text.toString().trim().toIntOrNull()?.let { options.labelCounter = it }
            options.isDrawLabelsOnPhotos = drawLabelsSwitch.isChecked
            options.labelTextSize = textSizeSeek.progress
            options.labelTextPlacementX = placementXSeek.progress
            options.labelTextPlacementY = placementYSeek.progress
            options.isLabelBorderEnabled = borderSwitch.isChecked
            options.labelBorderWidth = borderWidthSeek.progress
            options.labelBackgroundOpacity = bgOpacitySeek.progress
            options.isOverlayEnabled = overlaySwitch.isChecked
            options.overlayOpacity = overlayOpacitySeek.progress
            options.isOverlayTimestampEnabled = timestampSwitch.isChecked
            options.isOverlayDeviceNameEnabled = deviceNameSwitch.isChecked
            options.isLocationLabelEnabled = locationLabelSwitch.isChecked
            options.isLocationMetadataEnabled = locationMetadataSwitch.isChecked
            options.postCapturePreviewEnabled = previewSwitch.isChecked
            // Logging runs after all the writes, so the logged state includes them.
            options.logCurrentState()
            AppLogger.info(TAG, "Camera options saved")
            Toast.makeText(requireContext(), "Camera options saved", Toast.LENGTH_SHORT).show()
            // dismiss runs only when every write succeeds. After an exception the sheet stays
            // open, and writes made before the failure remain stored.
            dismiss()
        } catch (e: Exception) {
            // The error goes to Logcat with its stack trace and to AppLogger with the message
            // only. The user sees no toast.
            Log.e(TAG, "save: ${e.message}", e)
            AppLogger.error(TAG, "save: ${e.message}")
        }
    }

    /**
     * Produces a bold title with 12dp of top padding and 4 raw pixels below; the textSize values
     * are in sp.
     */
    private fun header(title: String, size: Float) = TextView(requireContext()).apply {
        text = title
        textSize = size
        setTypeface(typeface, android.graphics.Typeface.BOLD)
        setPadding(0, (12 * resources.displayMetrics.density).toInt(), 0, 4)
    }

    /**
     * Creates an empty TextView that a SeekBar's listener fills in once progress is set.
     */
    private fun text(parent: LinearLayout) = TextView(requireContext()).also { parent.addView(it) }

    private fun switch(parent: LinearLayout, label: String) = SwitchCompat(requireContext()).apply {
        text = label
    }.also { parent.addView(it) }

    /**
     * Creates a single-line input, and type decides whether the keyboard offers text or digits.
     */
    private fun input(parent: LinearLayout, hint: String, type: Int) = EditText(requireContext()).apply {
        this.hint = hint
        inputType = type
        isSingleLine = true
    }.also { parent.addView(it) }

    private fun seek(parent: LinearLayout, max: Int, listener: SeekBar.OnSeekBarChangeListener) =
        SeekBar(requireContext()).apply {
            // max is set before the listener is attached, so this step relabels nothing. Labels
            // stay empty until loadValues sets progress.
            this.max = max
            setOnSeekBarChangeListener(listener)
        }.also { parent.addView(it) }
}

/*
 * Shows CameraOptionsFragment as a dialog over a bare AppCompatActivity. It finds the controls by
 * their visible text or hint in the flattened view tree. It then checks that they load from and
 * save to the same CameraOptionsPreferences.
 */
package com.fendalin.captureapp.camera

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CameraOptionsFragmentTest {

    /**
     * Returns v and all its descendants in pre-order, so filterIsInstance can search the whole
     * dialog.
     */
    private fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    @Test
    fun controlsShowStoredOptionsAndSaveWritesThem() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val options = CameraOptionsPreferences(activity)
        options.labelCounter = 41
        options.labelTextSize = 20

        val fragment = CameraOptionsFragment.newInstance()
        fragment.show(activity.supportFragmentManager, "CameraOptions")
        ShadowLooper.idleMainLooper()
        val views = all(fragment.requireView())
        // Controls are looked up by label and hint; first throws NoSuchElementException if a text
        // changes.
        fun switch(label: String) = views.filterIsInstance<SwitchCompat>().first { it.text == label }
        fun input(hint: String) = views.filterIsInstance<EditText>().first { it.hint == hint }

        assertEquals("41", input("Next number").text.toString())
        // The size bar relabels itself through TextSizeListener.
        assertTrue(views.filterIsInstance<TextView>().any { it.text == "Label Text Size: 20sp" })

        switch("Add labels to photos").isChecked = true
        // The surrounding spaces are trimmed on save, giving "Rack-".
        input("Label prefix").setText("  Rack-  ")
        // An entry that is not a number leaves the stored counter at 41.
        input("Next number").setText("not a number")
        views.filterIsInstance<SeekBar>().first().progress = 30
        views.filterIsInstance<Button>().first { it.text == "Save" }.performClick()
        ShadowLooper.idleMainLooper()

        assertTrue(options.isLabelsEnabled)
        assertEquals("Rack-", options.labelPrefix)
        assertEquals(41, options.labelCounter)
        assertEquals(30, options.labelTextSize)
        // Save also dismisses the dialog, so the fragment is no longer added.
        assertFalse(fragment.isAdded)
    }
}

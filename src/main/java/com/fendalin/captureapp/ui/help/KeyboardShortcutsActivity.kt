/*
 * Shows a read-only help screen that lists keyboard shortcuts and gestures as rows in a vertical
 * list. onCreate records the open time, inflates the layout and reports the open. It then builds a
 * fixed list of ShortcutItem values and hands it to ShortcutsAdapter. onDestroy reports how long
 * the screen stayed open, using the time stored at creation. The list is display text only, and
 * this class reacts to none of the keys it describes; other screens open it through the companion
 * start helper.
 */
package com.fendalin.captureapp.ui.help

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.logging.ActivityLogger
import com.fendalin.captureapp.theme.FttThemedAppCompatActivity

class KeyboardShortcutsActivity : FttThemedAppCompatActivity() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: ShortcutsAdapter
    /**
     * Set before the try block in onCreate, so onDestroy still has a start time when the rest of
     * setup fails.
     */
    private var openedAtMs: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        openedAtMs = System.currentTimeMillis()

        // Any setup failure is logged and reported as an error event, then rethrown, so the
        // exception still propagates out of onCreate.
        try {
            setContentView(R.layout.activity_keyboard_shortcuts)
            ActivityLogger.trackOpen(this, "keyboard_shortcuts")
            supportActionBar?.title = "Keyboard Shortcuts & Power Tips"
            // Turns on the Up arrow, which onSupportNavigateUp turns into a back press; the ?.
            // calls do nothing when the theme supplies no action bar.
            supportActionBar?.setDisplayHomeAsUpEnabled(true)

            recyclerView = findViewById(R.id.shortcutsRecyclerView)
            // With default settings, LinearLayoutManager stacks the rows vertically, one per
            // shortcut.
            recyclerView.layoutManager = LinearLayoutManager(this)

            // Fourteen fixed entries are shown in this order. keys is free-form label text, so a
            // combo like "Tab / Shift+Tab" or a gesture like "Double Tap" sits in the same field
            // as a single letter.
            val shortcuts = listOf(
                ShortcutItem(
                    keys = "Space",
                    action = "Start/Stop Timer",
                    description = "Start or pause the current timer"
                ),
                ShortcutItem(
                    keys = "R",
                    action = "Reset Timer",
                    description = "Reset the stopwatch to 00:00:00"
                ),
                ShortcutItem(
                    keys = "L",
                    action = "Add Lap",
                    description = "Record a lap time in stopwatch mode"
                ),
                ShortcutItem(
                    keys = "N",
                    action = "Save as Note",
                    description = "Save timer state and display as timestamped note"
                ),
                ShortcutItem(
                    keys = "C",
                    action = "Open Camera Tab",
                    description = "Switch to the Camera tab"
                ),
                ShortcutItem(
                    keys = "Shift+C",
                    action = "Open Camera Settings",
                    description = "Open camera configuration panel"
                ),
                ShortcutItem(
                    keys = "Shift+N",
                    action = "New Note",
                    description = "Create a new note entry"
                ),
                ShortcutItem(
                    keys = "Delete",
                    action = "Delete Selected Note",
                    description = "Remove the selected note (requires selection)"
                ),
                ShortcutItem(
                    keys = "Tab / Shift+Tab",
                    action = "Next/Previous Tab",
                    description = "Navigate forward or backward through tabs"
                ),
                ShortcutItem(
                    keys = "Ctrl+H",
                    action = "Show This Help",
                    description = "Display keyboard shortcuts reference"
                ),
                ShortcutItem(
                    keys = "Back Button",
                    action = "Go Back",
                    description = "Return to previous view or minimize app"
                ),
                ShortcutItem(
                    keys = "Volume Up/Down",
                    action = "Scroll in Lists",
                    description = "Scroll content in scrollable areas (tab default behavior)"
                ),
                ShortcutItem(
                    keys = "Long Press Tab Button",
                    action = "Tab Menu",
                    description = "Long-press a tab button to access tab-specific options"
                ),
                ShortcutItem(
                    keys = "Double Tap",
                    action = "Quick Action",
                    description = "Double-tap to perform quick actions (context-dependent)"
                )
            )

            adapter = ShortcutsAdapter(shortcuts)
            recyclerView.adapter = adapter

            // Logs the entry count, which is 14 for the list above.
            AppLogger.info(TAG, "Keyboard shortcuts activity created with ${shortcuts.size} shortcuts")
        } catch (e: Exception) {
            AppLogger.error(TAG, "Error in KeyboardShortcutsActivity.onCreate: ${e.message}")
            ActivityLogger.trackError(this, "keyboard_shortcuts", "onCreate failed", e)
            throw e
        }
    }

    /**
     * The Up arrow reuses back-press handling, and returning true tells the framework that the
     * navigation was handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onDestroy() {
        try {
            // Duration is now minus openedAtMs: opened at 1,000 ms and destroyed at 6,000 ms
            // reports 5,000 ms.
            val duration = System.currentTimeMillis() - openedAtMs
            ActivityLogger.trackClose(this, "keyboard_shortcuts", duration)
        } catch (e: Exception) {
            AppLogger.error(TAG, "Error tracking close: ${e.message}")
        }
        super.onDestroy()
    }

    companion object {
        private const val TAG = "KeyboardShortcuts"
        /**
         * Launches this screen with an explicit intent that carries no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, KeyboardShortcutsActivity::class.java))
        }
    }
}

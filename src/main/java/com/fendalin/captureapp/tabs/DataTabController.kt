/*
 * Builds a reference tab that binds an example scrollable list and a catalog of modal demos to
 * views looked up in the host activity. bindTabContent resolves every view by id first, then calls
 * the three setup methods, which attach adapters and click listeners only to views that were
 * found, so an absent id leaves that demo inactive without an error. The only mutable state shared
 * between clicks is exampleListMinHeight: the +/- listeners change it and updateExampleListHeight
 * turns it into the scroll container's layout height. Each setup step and each click handler has
 * its own try/catch that logs through Log and AppLogger, so one failing demo does not stop the
 * others from being bound or used. The list rows are built entirely in code by the inner adapter
 * and view holder.
 */
package com.fendalin.captureapp.tabs

import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.MainActivity
import com.fendalin.captureapp.R
import com.fendalin.captureapp.camera.CameraOptionsFragment
import com.fendalin.captureapp.camera.PhotoPreviewDialog
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.host.AppHost
import com.fendalin.captureapp.host.BaseTabController
import com.fendalin.captureapp.notes.LocalNotesRepository
import com.fendalin.captureapp.notes.QuickNoteBottomSheet
import com.fendalin.captureapp.ui.ExpandableSectionHelper
import com.fendalin.captureapp.ui.vault.VaultPickerDialog

/**
 * Data Tab Controller - a showcase of list and modal patterns used as a UI reference.
 *
 * **Reference patterns shown here:**
 * 1. **Expandable/Scrollable Lists** - NestedScrollView with ExpandableSectionHelper
 * 2. **Modals** - bottom sheets, custom dialogs and AlertDialog variants
 */
class DataTabController(internal val host: AppHost) : BaseTabController(host) {

    /**
     * Holds the tag shared by every Log and AppLogger call in this controller, so all of its
     * messages can be filtered under one name.
     */
    companion object {
        private const val TAG = "DataTabController"
    }

    // UI references
    private var exampleListScrollContainer: androidx.core.widget.NestedScrollView? = null
    /**
     * All view fields are nullable because findViewById returns null for an id missing from the
     * current layout; every later use goes through ?. or an early return.
     */
    private var exampleListModeToggle: android.widget.Button? = null
    private var exampleListHeightControls: android.widget.LinearLayout? = null
    private var exampleListHeightLabel: android.widget.TextView? = null
    private var exampleListRecycler: androidx.recyclerview.widget.RecyclerView? = null
    private var exampleListHeightDec: android.widget.Button? = null
    private var exampleListHeightInc: android.widget.Button? = null
    private var exampleModalOpenButton: android.widget.Button? = null

    // Modal Catalog buttons
    private var modalBtnQuickAddNote: android.widget.Button? = null
    /**
     * One button per catalog entry; each gets its own listener in setupModalCatalog and is
     * otherwise unused.
     */
    private var modalBtnQuickAddTabbed: android.widget.Button? = null
    private var modalBtnCameraOptions: android.widget.Button? = null
    private var modalBtnPhotoPreview: android.widget.Button? = null
    private var modalBtnAlertConfirm: android.widget.Button? = null
    private var modalBtnAlertInfo: android.widget.Button? = null
    private var modalBtnAlertTextInput: android.widget.Button? = null
    private var modalBtnAlertListPicker: android.widget.Button? = null
    private var modalBtnVaultPicker: android.widget.Button? = null
    private var modalBtnWebserverConfig: android.widget.Button? = null

    // State
    private var exampleListIsExpanded = false
    /**
     * Selected height value, starting at 150 and moved in steps of 50 with a floor of 100. It is
     * applied only when a +/- button is pressed, so until then the container keeps the height it
     * already has.
     */
    private var exampleListMinHeight = 150

    /**
     * Views are resolved through host.activity rather than through tabView, so the ids must be
     * present in the activity's current view hierarchy when this runs.
     */
    override fun bindTabContent(tabView: View) {
        try {
            val activity = host.activity
            exampleListScrollContainer = activity.findViewById(R.id.example_list_scroll_container)
            exampleListModeToggle = activity.findViewById(R.id.example_list_mode_toggle)
            exampleListHeightControls = activity.findViewById(R.id.example_list_height_controls)
            exampleListHeightLabel = activity.findViewById(R.id.example_list_height_label)
            exampleListRecycler = activity.findViewById(R.id.example_list_recycler)
            exampleListHeightDec = activity.findViewById(R.id.example_list_height_dec)
            exampleListHeightInc = activity.findViewById(R.id.example_list_height_inc)
            exampleModalOpenButton = activity.findViewById(R.id.example_modal_open_button)

            // Modal Catalog buttons
            modalBtnQuickAddNote = activity.findViewById(R.id.modal_btn_quick_add_note)
            modalBtnCameraOptions = activity.findViewById(R.id.modal_btn_camera_options)
            modalBtnWebserverConfig = activity.findViewById(R.id.modal_btn_webserver_config)
            modalBtnPhotoPreview = activity.findViewById(R.id.modal_btn_photo_preview)
            modalBtnAlertConfirm = activity.findViewById(R.id.modal_btn_alert_confirm)
            modalBtnAlertInfo = activity.findViewById(R.id.modal_btn_alert_info)
            modalBtnAlertTextInput = activity.findViewById(R.id.modal_btn_alert_text_input)
            modalBtnAlertListPicker = activity.findViewById(R.id.modal_btn_alert_list_picker)
            modalBtnVaultPicker = activity.findViewById(R.id.modal_btn_vault_picker)
            modalBtnQuickAddTabbed = activity.findViewById(R.id.modal_btn_quick_add_tabbed)

            // The setup methods read the fields assigned above, so the lookups must finish first.
            // A listener attached before its field was set would never be attached, because each
            // setup reads its field only once.
            setupExampleScrollableList()
            setupExampleModalButton()
            setupModalCatalog()

            // The success message is logged only if all lookups and setup calls return without
            // throwing, and each setup already catches its own exceptions.
            AppLogger.info(TAG, "DataTab controller initialized successfully")
        } catch (e: Exception) {
            // The catch here mainly covers exceptions thrown by the lookups. It logs the stack
            // trace to Log and only the message to AppLogger.
            Log.e(TAG, "bindTabContent failed: ${e.message}", e)
            AppLogger.error(TAG, "bindTabContent: ${e.message}")
        }
    }

    /**
     * Pattern 1: Expandable/Scrollable List
     *
     * Binds a RecyclerView inside a NestedScrollView to ExpandableSectionHelper.
     * The +/- buttons change the container height in steps of 50 (minimum 100);
     * the applied height is twice the selected value.
     */
    private fun setupExampleScrollableList() {
        try {
            // Without the scroll container, the rest of this method is skipped: the recycler gets
            // no adapter and the +/- buttons get no listeners.
            val cont = exampleListScrollContainer ?: return

            // Generate example data
            val items = listOf(
                DataItem("Item 1", "This is a sample data item"),
                DataItem("Item 2", "Example item in scrollable list"),
                DataItem("Item 3", "Demonstrates scrollable/expandable pattern"),
                DataItem("Item 4", "Height can be toggled with +/- buttons"),
                DataItem("Item 5", "State persists across tab switches"),
                DataItem("Item 6", "Used in Wireless tab WiFi scanner"),
                DataItem("Item 7", "Used in Camera photo history"),
                DataItem("Item 8", "Used in Testing tab ping results"),
                DataItem("Item 9", "ExpandableSectionHelper manages state"),
                DataItem("Item 10", "Stored in SharedPreferences")
            )

            // If the recycler is missing, the container is still passed to ExpandableSectionHelper
            // and the height buttons still work on an empty container.
            exampleListRecycler?.let { recycler ->
                val adapter = ExampleListAdapter(items)
                recycler.adapter = adapter
                recycler.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(host.activity, androidx.recyclerview.widget.LinearLayoutManager.VERTICAL, false)
                // Turning off the recycler's own nested scrolling leaves scrolling to the
                // surrounding NestedScrollView.
                recycler.isNestedScrollingEnabled = false
            }

            // Bind to ExpandableSectionHelper
            ExpandableSectionHelper.bind(
                context = host.activity,
                sectionId = "ui_data_example_list",
                scrollContainer = cont,
                modeToggle = exampleListModeToggle,
                heightControls = exampleListHeightControls,
                heightLabel = exampleListHeightLabel
            )
            
            // Set up height adjustment buttons
            exampleListHeightDec?.setOnClickListener {
                // Subtracts 50 but never goes below 100. For example, 150 becomes 100, and a
                // second press keeps it at 100, which gives an applied height of 200.
                exampleListMinHeight = (exampleListMinHeight - 50).coerceAtLeast(100)
                updateExampleListHeight()
                // The label shows the selected value, not the doubled height that
                // updateExampleListHeight applies.
                exampleListHeightLabel?.text = "${exampleListMinHeight}dp"
            }
            
            exampleListHeightInc?.setOnClickListener {
                // Has no upper bound. For example, 150 becomes 200, and the container height
                // becomes 400.
                exampleListMinHeight += 50
                updateExampleListHeight()
                exampleListHeightLabel?.text = "${exampleListMinHeight}dp"
            }
        } catch (e: Exception) {
            Log.e(TAG, "setupExampleScrollableList failed: ${e.message}", e)
            AppLogger.error(TAG, "setupExampleScrollableList: ${e.message}")
        }
    }
    
    /**
     * Doubles the selected value into the container's existing layout params. Reassigning the
     * params object through the property setter makes the view request a new layout; changing the
     * height field alone would not.
     */
    private fun updateExampleListHeight() {
        try {
            exampleListScrollContainer?.let { container ->
                val layoutParams = container.layoutParams
                layoutParams.height = exampleListMinHeight * 2
                container.layoutParams = layoutParams
            }
        } catch (e: Exception) {
            // A failure here, such as params not being available yet, is only logged as a warning
            // and not sent to AppLogger, so the height stays unchanged.
            Log.w(TAG, "updateExampleListHeight failed: ${e.message}")
        }
    }

    /**
     * Pattern 2: Modal example
     *
     * Opens the Agent-Coms settings dialog of QuickNoteBottomSheet; on failure
     * an info alert is shown instead.
     */
    private fun setupExampleModalButton() {
        try {
            // Each click creates a new LocalNotesRepository for the activity before opening the
            // dialog, so no repository instance is kept between clicks.
            exampleModalOpenButton?.setOnClickListener {
                try {
                    val fa = host.activity
                    val repo = com.fendalin.captureapp.notes.LocalNotesRepository(fa)
                    com.fendalin.captureapp.notes.QuickNoteBottomSheet.showAgentComsSettingsDialogFromExternal(fa, repo)
                } catch (e: Exception) {
                    Log.e(TAG, "exampleModalOpenButton click: ${e.message}", e)
                    AppLogger.error(TAG, "exampleModalOpenButton: ${e.message}")
                    // The fallback alert shows the exception message to the user, in addition to
                    // logging it.
                    showInfoAlert("Modal Example", "Agent-Coms settings dialog demonstrates collapsible sections. Error: ${e.message}")
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "setupExampleModalButton failed: ${e.message}", e)
            AppLogger.error(TAG, "setupExampleModalButton: ${e.message}")
        }
    }

    private fun setupModalCatalog() {
        try {
            // The activity is read once here and captured by every listener below, so the
            // listeners keep the instance that existed when the catalog was set up.
            val activity = host.activity

            // -- Modal 1: Quick Add Note (Bottom Sheet) --
            modalBtnQuickAddNote?.setOnClickListener {
                try {
                    // A safe cast: if the activity is not a FragmentActivity, the bottom sheet is
                    // not attempted and an explanatory alert is shown instead.
                    val fa = activity as? FragmentActivity
                    if (fa != null) {
                        val repo = LocalNotesRepository(activity)
                        // The result callback is empty, so saving from this demo has no follow-up
                        // in this tab. tabTitle passes the label this tab supplies to the sheet.
                        QuickNoteBottomSheet.show(fa, repo, { /* no-op */ }, tabTitle = "UI: Data")
                    } else {
                        showInfoAlert("Quick Add Note", "Requires FragmentActivity context.")
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "modal_btn_quick_add_note: ${e.message}", e)
                    AppLogger.error(TAG, "modal_btn_quick_add_note: ${e.message}")
                }
            }

            // -- Modal 2: Camera Options (Bottom Sheet Fragment) --
            modalBtnCameraOptions?.setOnClickListener {
                try {
                    val appCompatActivity = activity as? AppCompatActivity
                    // fm is null when the activity is not an AppCompatActivity. That case leads to
                    // the info alert rather than an exception.
                    val fm = appCompatActivity?.supportFragmentManager
                    if (fm != null) {
                        // A new fragment is created on every click. The "CameraOptions" tag names
                        // it inside the fragment manager.
                        CameraOptionsFragment.newInstance().show(fm, "CameraOptions")
                    } else {
                        showInfoAlert("Camera Options", "Requires AppCompatActivity (supportFragmentManager). Available when opened from any camera screen.")
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "modal_btn_camera_options: ${e.message}", e)
                    AppLogger.error(TAG, "modal_btn_camera_options: ${e.message}")
                }
            }

            // -- Modal 3: Webserver Config (Bottom Sheet Pattern) --
            modalBtnWebserverConfig?.setOnClickListener {
                try {
                    showWebserverConfigPatternSheet()
                } catch (e: Exception) {
                    Log.e(TAG, "modal_btn_webserver_config: ${e.message}", e)
                    AppLogger.error(TAG, "modal_btn_webserver_config: ${e.message}")
                }
            }

            // -- Modal 4: Photo Preview (Custom Dialog) --
            modalBtnPhotoPreview?.setOnClickListener {
                try {
                    // createTestPhotoFile returns null on any failure, and that null selects the
                    // info alert branch below.
                    val testFile = createTestPhotoFile()
                    if (testFile != null) {
                        val dialog = PhotoPreviewDialog(activity, testFile.absolutePath)
                        // The window size is set before show, so the dialog opens full-screen with
                        // the test image path passed in.
                        dialog.window?.setLayout(
                            android.view.WindowManager.LayoutParams.MATCH_PARENT,
                            android.view.WindowManager.LayoutParams.MATCH_PARENT
                        )
                        dialog.show()
                    } else {
                        showInfoAlert("Photo Preview", "Could not create test image. PhotoPreviewDialog accepts a file path and displays it with pinch-zoom and pan support.")
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "modal_btn_photo_preview: ${e.message}", e)
                    AppLogger.error(TAG, "modal_btn_photo_preview: ${e.message}")
                }
            }

            // -- Modal 5: Alert - Confirm --
            modalBtnAlertConfirm?.setOnClickListener {
                try {
                    // The positive button dismisses the dialog explicitly. The negative button has
                    // a null listener and relies on AlertDialog closing itself when a button is
                    // tapped.
                    AlertDialog.Builder(activity)
                        .setTitle("Confirm Action")
                        .setMessage("This is an example confirmation dialog. It asks the user to confirm or cancel a destructive action.\n\nPattern used in:\n- VisitChecklistTabController.kt\n- DevicesTabController.kt\n- FileExplorerTabController.kt")
                        .setPositiveButton("Confirm") { dialog, _ -> dialog.dismiss() }
                        .setNegativeButton("Cancel", null)
                        .show()
                } catch (e: Exception) {
                    Log.e(TAG, "modal_btn_alert_confirm: ${e.message}", e)
                    AppLogger.error(TAG, "modal_btn_alert_confirm: ${e.message}")
                }
            }

            // -- Modal 6: Alert - Info --
            modalBtnAlertInfo?.setOnClickListener {
                try {
                    AlertDialog.Builder(activity)
                        .setTitle("Information")
                        .setMessage("This is an example info dialog. It presents a non-destructive message requiring acknowledgment.\n\nPattern used in:\n- ApkUpdateManager.kt\n- ConfigManager.kt\n- AboutTabController.kt")
                        .setPositiveButton("OK", null)
                        .show()
                } catch (e: Exception) {
                    Log.e(TAG, "modal_btn_alert_info: ${e.message}", e)
                    AppLogger.error(TAG, "modal_btn_alert_info: ${e.message}")
                }
            }

            // -- Modal 7: Alert - Text Input --
            modalBtnAlertTextInput?.setOnClickListener {
                try {
                    // The input view is built in code. Its padding values are raw pixels, not dp.
                    val inputField = android.widget.EditText(activity).apply {
                        hint = "Enter value..."
                        setPadding(48, 16, 48, 16)
                    }
                    AlertDialog.Builder(activity)
                        .setTitle("Enter Name")
                        .setMessage("Pattern: AlertDialog with EditText inside setView(). Used for rename, add-item, and save-preset flows.\n\nPattern used in:\n- VaultActivity.kt (rename entry)\n- VisitChecklistTabController.kt (add item)\n- FileExplorerTabController.kt (new folder)")
                        .setView(inputField)
                        .setPositiveButton("Save") { dialog, _ ->
                            val value = inputField.text.trim().toString()
                            // The saved value is trimmed and only logged; the dialog stores
                            // nothing.
                            AppLogger.info(TAG, "TextInput dialog saved: $value")
                            dialog.dismiss()
                        }
                        .setNegativeButton("Cancel", null)
                        .show()
                    // Focus is requested after show() so that the field exists inside the shown
                    // dialog when it takes focus.
                    inputField.requestFocus()
                } catch (e: Exception) {
                    Log.e(TAG, "modal_btn_alert_text_input: ${e.message}", e)
                    AppLogger.error(TAG, "modal_btn_alert_text_input: ${e.message}")
                }
            }

            // -- Modal 8: Alert - List Picker --
            modalBtnAlertListPicker?.setOnClickListener {
                try {
                    // The same array provides both the displayed rows and the logged text, so
                    // index `which` from the click maps directly to options[which].
                    val options = arrayOf("Option A \u2014 Example item", "Option B \u2014 Another item", "Option C \u2014 Third item", "Option D \u2014 Fourth item", "Option E \u2014 Fifth item")
                    AlertDialog.Builder(activity)
                        .setTitle("Select Option")
                        .setMessage("Pattern: AlertDialog.setItems() for single-choice lists.\n\nPattern used in:\n- DevicesTabController.kt (device selection)\n- VisitChecklistTabController.kt (category picker)\n- FileExplorerTabController.kt (action picker)")
                        .setItems(options) { dialog, which ->
                            AppLogger.info(TAG, "ListPicker selected: ${options[which]}")
                            // Each tap logs the chosen option and closes the dialog, so no
                            // selection survives.
                            dialog.dismiss()
                        }
                        .setNegativeButton("Cancel", null)
                        .show()
                } catch (e: Exception) {
                    Log.e(TAG, "modal_btn_alert_list_picker: ${e.message}", e)
                    AppLogger.error(TAG, "modal_btn_alert_list_picker: ${e.message}")
                }
            }

            // -- Modal 9: Vault Picker --
            modalBtnVaultPicker?.setOnClickListener {
                try {
                    // The callback receives the chosen entry. Its label is logged, and then a
                    // second alert opens on top to show the label and category.
                    VaultPickerDialog.show(activity) { entry ->
                        AppLogger.info(TAG, "VaultPicker selected: ${entry.label}")
                        AlertDialog.Builder(activity)
                            .setTitle("Selected Entry")
                            .setMessage("Label: ${entry.label}\nCategory: ${entry.category}")
                            .setPositiveButton("OK", null)
                            .show()
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "modal_btn_vault_picker: ${e.message}", e)
                    AppLogger.error(TAG, "modal_btn_vault_picker: ${e.message}")
                }
            }

            // -- Modal 10: Tabbed Quick Add (Bottom Sheet with Tabs) --
            modalBtnQuickAddTabbed?.setOnClickListener {
                try {
                    // Only a MainActivity host can open the tabbed quick-add sheet; any other
                    // activity type leads to the info alert.
                    val mainActivity = host.activity as? MainActivity
                    if (mainActivity != null) {
                        mainActivity.showTabbedQuickAdd()
                    } else {
                        showInfoAlert("Quick Add Tabbed", "Requires MainActivity context. This modal is the main tabbed quick-add sheet.")
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "modal_btn_quick_add_tabbed: ${e.message}", e)
                    AppLogger.error(TAG, "modal_btn_quick_add_tabbed: ${e.message}")
                }
            }

        } catch (e: Exception) {
            // This catch covers failures while attaching listeners. Exceptions raised later,
            // inside a click, are handled by that listener's own try/catch.
            Log.e(TAG, "setupModalCatalog failed: ${e.message}", e)
            AppLogger.error(TAG, "setupModalCatalog: ${e.message}")
        }
    }

    /**
     * Pattern: BottomSheetDialog built in code, with a title, a description and a close button.
     */
    private fun showWebserverConfigPatternSheet() {
        // Builds the whole sheet in code: a vertical LinearLayout holding a header, a description
        // and a close button, in that order.
        try {
            val activity = host.activity
            val sheet = com.google.android.material.bottomsheet.BottomSheetDialog(activity)
            val layout = android.widget.LinearLayout(activity).apply {
                orientation = android.widget.LinearLayout.VERTICAL
                setPadding(48, 48, 48, 48)
            }
            val headerView = android.widget.TextView(activity).apply {
                text = "Webserver Config (Pattern)"
                textSize = 18f
                setTextColor(android.graphics.Color.WHITE)
                typeface = android.graphics.Typeface.DEFAULT_BOLD
                setPadding(0, 0, 0, 8)
            }
            val infoView = android.widget.TextView(activity).apply {
                text = "Source: tabs/WebserverTabController.kt\nPattern: inline BottomSheetDialog with form fields and action buttons. Typically used for quick config modals."
                textSize = 13f
                // A fixed ARGB value used as a dimmer secondary text color. Unlike the test image,
                // this view does not resolve it from the theme.
                setTextColor(0xFFCCCCCC.toInt())
                setPadding(0, 0, 0, 24)
            }
            val closeBtn = android.widget.Button(activity).apply {
                text = "Close"
                // The close button captures the sheet created above and dismisses that same
                // instance.
                setOnClickListener { sheet.dismiss() }
            }
            layout.addView(headerView)
            layout.addView(infoView)
            layout.addView(closeBtn)
            // The content view must be set before show(), so the sheet is displayed with this
            // layout in place.
            sheet.setContentView(layout)
            sheet.show()
        } catch (e: Exception) {
            Log.e(TAG, "showWebserverConfigPatternSheet: ${e.message}", e)
            AppLogger.error(TAG, "showWebserverConfigPatternSheet: ${e.message}")
        }
    }

    /**
     * Creates a minimal test JPEG via Canvas for PhotoPreviewDialog demo.
     * Not an app icon - programmatically drawn test image.
     */
    private fun createTestPhotoFile(): java.io.File? {
        return try {
            // A 600 by 400 bitmap is drawn in memory. With textAlign CENTER, x = 300 places each
            // line at the horizontal middle, and the y values 180, 230 and 270 are text baselines
            // from the top.
            val bmp = android.graphics.Bitmap.createBitmap(600, 400, android.graphics.Bitmap.Config.ARGB_8888)
            val canvas = android.graphics.Canvas(bmp)
            // Use theme-aware console background + onSurface text
            val rootView = host.activity.window.decorView
            // MaterialColors.getColor resolves the theme attribute through the decor view's
            // context and falls back to the given color when the attribute is not defined, so
            // drawing still works under other themes.
            canvas.drawColor(com.google.android.material.color.MaterialColors.getColor(
                rootView, com.fendalin.captureapp.R.attr.fttColorConsoleBackground, android.graphics.Color.parseColor("#1E1E2E")
            ))
            val paint = android.graphics.Paint()
            paint.color = com.google.android.material.color.MaterialColors.getColor(
                rootView, com.google.android.material.R.attr.colorOnSurface, android.graphics.Color.WHITE
            )
            // The same Paint is reused for all three lines, so size and color are reset before
            // each drawText.
            paint.textSize = 36f
            paint.isAntiAlias = true
            paint.textAlign = android.graphics.Paint.Align.CENTER
            canvas.drawText("PhotoPreviewDialog", 300f, 180f, paint)
            paint.textSize = 22f
            paint.color = com.google.android.material.color.MaterialColors.getColor(
                rootView, com.google.android.material.R.attr.colorOnSurfaceVariant, 0xFFCCCCCC.toInt()
            )
            canvas.drawText("Pinch to zoom, drag to pan", 300f, 230f, paint)
            paint.textSize = 16f
            paint.color = com.google.android.material.color.MaterialColors.getColor(
                rootView, com.fendalin.captureapp.R.attr.fttColorMuted, android.graphics.Color.parseColor("#888888")
            )
            canvas.drawText("Source: camera/PhotoPreviewDialog.kt", 300f, 270f, paint)
            // A fixed file name in the cache directory, so each click overwrites the previous test
            // image instead of adding a new file.
            val file = java.io.File(host.activity.cacheDir, "modal_catalog_test_photo.jpg")
            val out = java.io.FileOutputStream(file)
            // JPEG at quality 90. If compression or a stream call throws, the catch returns null
            // and the caller shows the fallback alert.
            bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out)
            out.flush()
            out.close()
            // The bitmap is recycled once it is written, because the dialog is given the file
            // path, not this bitmap.
            bmp.recycle()
            file
        } catch (e: Exception) {
            Log.e(TAG, "createTestPhotoFile: ${e.message}", e)
            null
        }
    }

    /**
     * Used as the fallback message by several click handlers. If the alert itself fails, the error
     * goes only to Log, not to AppLogger.
     */
    private fun showInfoAlert(title: String, message: String) {
        try {
            AlertDialog.Builder(host.activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show()
        } catch (e: Exception) {
            Log.e(TAG, "showInfoAlert: ${e.message}", e)
        }
    }

    // Data class for example list items
    data class DataItem(
        val title: String,
        val description: String
    )

    // Simple ViewHolder pattern - create container layout programmatically
    inner class ExampleListAdapter(private val items: List<DataItem>) : 
        RecyclerView.Adapter<ExampleListViewHolder>() {

        /**
         * Creates an empty vertical LinearLayout that fills the width and wraps its height. The
         * holder adds the text views in bind, so every row starts with no children.
         */
        override fun onCreateViewHolder(
            parent: android.view.ViewGroup,
            viewType: Int
        ): ExampleListViewHolder {
            // Create an empty LinearLayout container; the TextViews are added in bind()
            val ctx = parent.context
            val container = android.widget.LinearLayout(ctx).apply {
                layoutParams = android.view.ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT
                )
                orientation = android.widget.LinearLayout.VERTICAL
                setPadding(12, 8, 12, 8)
                setBackgroundColor(android.graphics.Color.TRANSPARENT)
            }
            // The holder later casts itemView back to LinearLayout, so the container created here
            // must stay a LinearLayout.
            return ExampleListViewHolder(container)
        }

        /**
         * Binding is left to the holder, so each reused row is rebuilt from items[position].
         */
        override fun onBindViewHolder(holder: ExampleListViewHolder, position: Int) {
            holder.bind(items[position])
        }

        /**
         * The item count comes from the fixed list passed in at construction, so the list never
         * changes after the adapter is set.
         */
        override fun getItemCount() = items.size
    }

    /**
     * An inner class, so each holder keeps a reference to the enclosing controller, though bind
     * uses only its own itemView.
     */
    inner class ExampleListViewHolder(itemView: android.view.View) : 
        RecyclerView.ViewHolder(itemView) {
        
        /**
         * Rebuilds the row's two text views each time it is bound, instead of keeping references
         * to them in the holder.
         */
        fun bind(item: DataItem) {
            // The cast depends on onCreateViewHolder always creating a LinearLayout; any other
            // item view would throw ClassCastException here.
            val container = itemView as android.widget.LinearLayout
            // Rows are recycled between positions, so the old views must be cleared first. Without
            // this, each rebind would add two more text views under the old ones.
            container.removeAllViews()

            val ctx = container.context

            // Title
            val titleView = android.widget.TextView(ctx).apply {
                text = item.title
                textSize = 14f
                // The color is resolved through the new text view's own context, with a light gray
                // fallback if colorOnSurface is not in the theme.
                setTextColor(com.google.android.material.color.MaterialColors.getColor(
                    this, com.google.android.material.R.attr.colorOnSurface, android.graphics.Color.parseColor("#E0E0E0")
                ))
                typeface = android.graphics.Typeface.DEFAULT_BOLD
            }

            // Description
            val descView = android.widget.TextView(ctx).apply {
                text = item.description
                textSize = 12f
                // The description uses colorOnSurfaceVariant so it renders dimmer than the title,
                // with its own fallback.
                setTextColor(com.google.android.material.color.MaterialColors.getColor(
                    this, com.google.android.material.R.attr.colorOnSurfaceVariant, android.graphics.Color.parseColor("#999999")
                ))
                layoutParams = android.widget.LinearLayout.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    // The margin of 4 is in raw pixels and separates the description from the
                    // title above it.
                    topMargin = 4
                }
            }

            // Title and description are added in this order so the title appears on top in the
            // vertical container.
            container.addView(titleView)
            container.addView(descView)
        }
    }
}

/*
 * Draws small floating action buttons on top of a FrameLayout and places each one by its
 * normalized centre coordinates from settings. There is one optional global quick-note button,
 * plus extra buttons read from a stored JSON array. refresh removes every view carrying the shared
 * tag and recreates the buttons from the current settings. Menu actions (lock, unlock, reset,
 * remove) write settings first and then call refresh, while a finished drag only persists the new
 * position. Unlocked buttons get a touch listener that moves them, raises a long-press callback
 * and reports the normalized centre on release. onLayoutChanged calls refresh only when the root
 * size differs from the size recorded at the last refresh.
 */
package com.fendalin.captureapp.ui.quicktrigger

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.quickactions.QuickActionRegistry
import com.fendalin.captureapp.settings.SettingsPreferences
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Überlagerte Schnell-Aktions-FABs über [root].
 */
class QuickTriggerOverlayController(
    private val root: FrameLayout,
    private val settings: SettingsPreferences,
    private val onShowQuickNote: () -> Unit,
    private val onRunQuickAction: (actionId: String) -> Unit
) {
    /**
     * Root size seen by the last refresh, zero included. onLayoutChanged compares against these
     * values so buttons are rebuilt only on a real size change, not on every layout pass.
     */
    private var lastRootW = 0
    private var lastRootH = 0

    /** Tag auf allen Trigger-FABs (global + extra). */
    private val tagTrigger = "ftt_quick_trigger_fab"

    /**
     * Entfernt alle Trigger-FABs und erzeugt sie anhand der aktuellen
     * Einstellungen neu.
     */
    fun refresh() {
        // Any exception while building is logged and swallowed, so a bad setting leaves the
        // overlay partly built instead of crashing the caller.
        try {
            val w = root.width
            val h = root.height
            // These are stored before the zero-size check. A refresh on a root that has not been
            // laid out records 0x0, so the first real size later passes the onLayoutChanged
            // comparison and rebuilds.
            lastRootW = w
            lastRootH = h
            // Erst alle eigenen alten FABs entfernen
            for (i in root.childCount - 1 downTo 0) {
                // The loop runs from the last child down, so removeViewAt never shifts the index
                // of a child that has not been visited yet.
                val c = root.getChildAt(i)
                if (c.tag == tagTrigger) root.removeViewAt(i)
            }
            // Old buttons are already gone at this point, so a root with zero width or height ends
            // up with no trigger buttons at all.
            if (w <= 0 || h <= 0) return
            // Global Quick FAB (optional)
            if (settings.getShowGlobalQuickNoteFab()) {
                val fab = FloatingActionButton(root.context).apply {
                    setImageResource(android.R.drawable.ic_menu_edit)
                    contentDescription = root.context.getString(R.string.quick_note_fab_desc)
                    size = FloatingActionButton.SIZE_MINI
                    tag = tagTrigger
                    elevation = 12f
                    setOnClickListener { onShowQuickNote() }
                    // Long-click: Quick-Trigger-Menü (lock/unlock/reset)
                    setOnLongClickListener {
                        showGlobalQuickNoteMenu()
                        true
                    }
                }
                layoutFab(fab, w, h, settings.getQuickNoteFabXNorm(), settings.getQuickNoteFabYNorm())
                // A locked button gets no touch listener, so the normal click and long-click
                // listeners handle it. The drag listener consumes ACTION_DOWN, so it needs its own
                // long-press path to the same menu, and it reaches the click listener through
                // performClick.
                if (!settings.isQuickNoteFabLocked()) {
                    attachDrag(fab, w, h, onLongPress = {
                        showGlobalQuickNoteMenu()
                    }) { xNorm, yNorm ->
                        settings.setQuickNoteFabPositionNorm(xNorm, yNorm)
                    }
                }
                root.addView(fab)
            }
            // Extra Quick-Trigger FABs (JSON-Liste)
            loadExtraTriggerFabs(w, h)
        } catch (e: Exception) {
            AppLogger.error("QuickTriggerOverlay", "refresh: ${e.message}")
        }
    }

    /**
     * The item order matters: the `which` index 0, 1 or 2 in the click handler maps to lock,
     * unlock and reset.
     */
    private fun showGlobalQuickNoteMenu() {
        val ctx = root.context
        val items = arrayOf<CharSequence>(
            ctx.getString(R.string.quick_trigger_menu_lock),
            ctx.getString(R.string.quick_trigger_menu_unlock),
            ctx.getString(R.string.quick_trigger_menu_reset)
        )
        AlertDialog.Builder(ctx)
            .setTitle(R.string.quick_trigger_menu_title)
            .setItems(items) { _, which ->
                when (which) {
                    0 -> {
                        settings.setQuickNoteFabLocked(true)
                        Toast.makeText(ctx, R.string.quick_trigger_locked_toast, Toast.LENGTH_SHORT).show()
                        // The rebuild is what adds or leaves out the drag listener, so the new
                        // lock state only takes effect through this refresh.
                        refresh()
                    }
                    1 -> {
                        settings.setQuickNoteFabLocked(false)
                        Toast.makeText(ctx, R.string.quick_trigger_unlocked_toast, Toast.LENGTH_SHORT).show()
                        refresh()
                    }
                    2 -> {
                        // Reset auf Standardposition
                        settings.setQuickNoteFabPositionNorm(0.92f, 0.72f)
                        Toast.makeText(ctx, R.string.quick_trigger_reset_toast, Toast.LENGTH_SHORT).show()
                        refresh()
                    }
                }
            }
            .show()
    }

    /** Parst `settings.extraQuickTriggersJson` und erzeugt FABs. */
    private fun loadExtraTriggerFabs(w: Int, h: Int) {
        // A missing or malformed JSON string becomes an empty array, so no extra buttons appear
        // and no error is raised.
        val arr = try { JSONArray(settings.getExtraQuickTriggersJson()) } catch (_: Exception) { JSONArray() }
        val max = 5
        // The cap limits array indices, not created buttons. Entries that are skipped below still
        // use up one of the five slots, so an entry at index 5 or later never shows.
        val n = arr.length().coerceAtMost(max)
        for (i in 0 until n) {
            val o: JSONObject = arr.optJSONObject(i) ?: continue
            val actionId = o.optString("actionId", "").trim()
            // quick_note is skipped because the global button already serves that action.
            if (actionId.isEmpty() || actionId == "quick_note") continue // quick_note ist global
            // Validate Action existiert
            if (QuickActionRegistry.all().none { it.id == actionId }) continue
            // An entry without an id, or with an empty one, gets "t" plus its array index. The
            // lock, remove and position helpers derive ids the same way so they find the same
            // entry.
            val tid = o.optString("id", "t$i").ifEmpty { "t$i" }
            // X is clamped to 0.05..0.98 with a default of 0.82. Y is clamped to 0.05..0.95 with a
            // default of 0.50.
            val xn = o.optDouble("xNorm", 0.82).toFloat().coerceIn(0.05f, 0.98f)
            val yn = o.optDouble("yNorm", 0.50).toFloat().coerceIn(0.05f, 0.95f)
            // An entry without a locked flag counts as locked, so it is not draggable until
            // unlocked from the menu.
            val locked = o.optBoolean("locked", true)
            val action = QuickActionRegistry.all().firstOrNull { it.id == actionId }
            val label = action?.label ?: actionId
            val fab = FloatingActionButton(root.context).apply {
                setImageResource(iconForAction(actionId))
                contentDescription = label
                size = FloatingActionButton.SIZE_MINI
                tag = tagTrigger
                elevation = 10f
                setOnClickListener { onRunQuickAction(actionId) }
                setOnLongClickListener {
                    showExtraTriggerMenu(tid, actionId)
                    true
                }
            }
            layoutFab(fab, w, h, xn, yn)
            if (!locked) {
                attachDrag(fab, w, h, onLongPress = {
                    showExtraTriggerMenu(tid, actionId)
                }) { xNorm, yNorm ->
                    persistExtraTriggerPosition(tid, xNorm, yNorm)
                }
            }
            root.addView(fab)
        }
    }

    private fun showExtraTriggerMenu(triggerId: String, actionId: String) {
        val ctx = root.context
        // def may be null. In that case hasSettings is not true and no configure item is added.
        val def = QuickActionRegistry.findById(actionId)
        val items = mutableListOf<CharSequence>(
            ctx.getString(R.string.quick_trigger_menu_lock),
            ctx.getString(R.string.quick_trigger_menu_unlock),
            ctx.getString(R.string.quick_trigger_remove)
        )
        // Configure is inserted at position 0, which shifts the other three items down by one.
        if (def?.hasSettings == true) {
            items.add(0, ctx.getString(R.string.quick_trigger_configure))
        }
        val arr = items.toTypedArray()
        AlertDialog.Builder(ctx)
            .setTitle(R.string.quick_trigger_extra_menu_title)
            .setItems(arr) { _, which ->
                val resolved = if (def?.hasSettings == true) which else which + 1
                when (resolved) {
                    0 -> showActionSettingsDialog(actionId, def?.settingsHint ?: "")
                    1 -> { setExtraTriggerLocked(triggerId, true); Toast.makeText(ctx, R.string.quick_trigger_saved, Toast.LENGTH_SHORT).show(); refresh() }
                    2 -> { setExtraTriggerLocked(triggerId, false); Toast.makeText(ctx, R.string.quick_trigger_saved, Toast.LENGTH_SHORT).show(); refresh() }
                    3 -> { removeExtraTrigger(triggerId); Toast.makeText(ctx, R.string.quick_trigger_saved, Toast.LENGTH_SHORT).show(); refresh() }
                    else -> { Toast.makeText(ctx, R.string.quick_trigger_saved, Toast.LENGTH_SHORT).show(); refresh() }
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * Öffnet einen einfachen Settings-Dialog pro Aktion mit einem Hint-String.
     * Die Config wird in SettingsPreferences unter dem Key
     * "quick_action_cfg_<actionId>" gespeichert.
     */
    private fun showActionSettingsDialog(actionId: String, hint: String) {
        val ctx = root.context
        // Each action stores its configuration under its own key, so triggers that share an
        // actionId also share one configuration value.
        val key = "quick_action_cfg_$actionId"
        val current = settings.getString(key, "")
        val input = EditText(ctx).apply {
            setText(current)
            this.hint = hint.ifEmpty { ctx.getString(R.string.quick_action_settings_hint_default) }
            setSingleLine(true)
            // These padding values are raw pixels, not density-independent units.
            setPadding(48, 24, 48, 24)
        }
        // With an empty hint the dialog shows only a message and no input field, and OK saves
        // nothing.
        AlertDialog.Builder(ctx)
            .setTitle(ctx.getString(R.string.quick_action_settings_title))
            .setMessage(if (hint.isEmpty()) ctx.getString(R.string.quick_action_no_settings) else null)
            .setView(if (hint.isNotEmpty()) input else null)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                if (hint.isNotEmpty()) {
                    // The input is trimmed before saving, so a value of only spaces is stored as
                    // an empty string.
                    settings.setString(key, input.text.toString().trim())
                    Toast.makeText(ctx, R.string.quick_trigger_saved, Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun setExtraTriggerLocked(id: String, locked: Boolean) {
        // If the stored JSON cannot be parsed, the method returns without writing, so the stored
        // string stays unchanged.
        val arr = try { JSONArray(settings.getExtraQuickTriggersJson()) } catch (_: Exception) { return }
        val out = JSONArray()
        for (i in 0 until arr.length()) {
            // Entries that are not objects are skipped, so they are missing from the array that is
            // written back.
            val o = arr.optJSONObject(i) ?: continue
            // Every entry whose derived id matches is updated, so duplicate ids all change
            // together.
            if (o.optString("id", "t$i").ifEmpty { "t$i" } == id) o.put("locked", locked)
            out.put(o)
        }
        settings.setExtraQuickTriggersJson(out.toString())
    }

    private fun removeExtraTrigger(id: String) {
        val arr = try { JSONArray(settings.getExtraQuickTriggersJson()) } catch (_: Exception) { return }
        val out = JSONArray()
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            // Every entry whose derived id matches is left out, so all duplicates of that id are
            // removed together.
            if (o.optString("id", "t$i").ifEmpty { "t$i" } != id) out.put(o)
        }
        settings.setExtraQuickTriggersJson(out.toString())
    }

    private fun persistExtraTriggerPosition(id: String, xNorm: Float, yNorm: Float) {
        val arr = try { JSONArray(settings.getExtraQuickTriggersJson()) } catch (_: Exception) { return }
        val out = JSONArray()
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            if (o.optString("id", "t$i").ifEmpty { "t$i" } == id) {
                // Values are stored as doubles to match the optDouble reads in
                // loadExtraTriggerFabs.
                o.put("xNorm", xNorm.toDouble())
                o.put("yNorm", yNorm.toDouble())
            }
            out.put(o)
        }
        settings.setExtraQuickTriggersJson(out.toString())
    }

    /**
     * Icon-Mapping pro Aktion. Minimal-Set; alle ungemappten fallen auf
     * `star_big_on` zurück.
     */
    private fun iconForAction(actionId: String): Int {
        // Returns a drawable resource id. Any actionId not listed falls back to star_big_on.
        return when (actionId) {
            "quick_note" -> android.R.drawable.ic_menu_edit
            "voice_note" -> android.R.drawable.ic_btn_speak_now
            "voice_memo_start" -> android.R.drawable.ic_btn_speak_now
            "save_location" -> android.R.drawable.ic_menu_mylocation
            "refresh_network_info" -> android.R.drawable.ic_menu_search
            "wifi_scan" -> android.R.drawable.ic_menu_search
            "copy_local_ip" -> android.R.drawable.ic_menu_search
            "open_webserver" -> android.R.drawable.ic_menu_share
            "open_report" -> android.R.drawable.ic_menu_info_details
            "open_visit_checklist" -> android.R.drawable.ic_menu_agenda
            "site_timer_toggle" -> android.R.drawable.ic_media_pause
            "run_speedtest" -> android.R.drawable.ic_media_play
            "open_usb_devices" -> android.R.drawable.ic_menu_manage
            "phone_camera" -> android.R.drawable.ic_menu_camera
            "uvc_camera" -> android.R.drawable.ic_menu_camera
            "barcode_camera" -> android.R.drawable.ic_menu_camera
            "device_sleep" -> android.R.drawable.ic_lock_power_off
            "open_dashboard" -> android.R.drawable.ic_menu_info_details
            "toggle_torch" -> android.R.drawable.ic_menu_day
            "keep_screen_on_toggle" -> android.R.drawable.ic_lock_power_off
            else -> android.R.drawable.star_big_on
        }
    }

    /** Positioniert ein FAB anhand zentrierter Norm-Koordinaten. */
    private fun layoutFab(fab: FloatingActionButton, w: Int, h: Int, xNorm: Float, yNorm: Float) {
        // measure(0, 0) passes UNSPECIFIED for both dimensions, asking for the natural size. If
        // that reports zero, 40dp converted with the display density is used instead.
        fab.measure(0, 0)
        // The button is treated as square, so the same size serves as both width and height.
        val size = fab.measuredWidth.takeIf { it > 0 } ?: (40 * fab.context.resources.displayMetrics.density).roundToInt()
        val cx = (xNorm * w).roundToInt()
        val cy = (yNorm * h).roundToInt()
        val halfW = size / 2
        val halfH = size / 2
        // Example: w is 1000, xNorm is 0.98 and size is 100. Then cx is 980 and 930 is clamped to
        // 900. coerceAtLeast(0) keeps the range valid when the root is narrower than the button.
        val xL = (cx - halfW).coerceIn(0, (w - size).coerceAtLeast(0))
        val yT = (cy - halfH).coerceIn(0, (h - size).coerceAtLeast(0))
        // Top-start gravity makes the margins absolute offsets from the root's top-left corner,
        // and the drag code moves the button by changing those margins.
        val lp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply { gravity = Gravity.TOP or Gravity.START; leftMargin = xL; topMargin = yT }
        fab.layoutParams = lp
    }

    /** Drag-Logik (verschieben per Touch, Long-Press-Callback, Norm-Callback beim ACTION_UP). */
    private fun attachDrag(
        fab: FloatingActionButton,
        w: Int,
        h: Int,
        onLongPress: (() -> Unit)? = null,
        onEnd: (Float, Float) -> Unit
    ) {
        // This gesture state lives in the listener's closure, so each button keeps its own copy
        // across the events of one gesture.
        var lastX = 0f
        var lastY = 0f
        var moved = false
        var longPressFired = false
        // Touch slop in pixels. Movement below it still counts as a tap or a long press.
        val slop = ViewConfiguration.get(fab.context).scaledTouchSlop.toFloat()
        val handler = Handler(Looper.getMainLooper())
        var pendingLongPress: Runnable? = null
        fab.setOnTouchListener { v, ev ->
            val parent = v.parent as? FrameLayout ?: return@setOnTouchListener false
            val pw = parent.width
            val ph = parent.height
            if (pw <= 0 || ph <= 0) return@setOnTouchListener false
            when (ev.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    lastX = ev.rawX; lastY = ev.rawY
                    moved = false
                    longPressFired = false
                    // Any long press still pending from an earlier gesture is cancelled before a
                    // new one is scheduled.
                    pendingLongPress?.let { handler.removeCallbacks(it) }
                    val lp = Runnable {
                        // The runnable checks moved and longPressFired when it runs, because a
                        // drag may have started after it was posted.
                        if (moved || longPressFired) return@Runnable
                        longPressFired = true
                        onLongPress?.invoke()
                    }
                    pendingLongPress = lp
                    handler.postDelayed(lp, ViewConfiguration.getLongPressTimeout().toLong())
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    // This cast relies on layoutFab having set FrameLayout.LayoutParams on the
                    // button.
                    val lp = v.layoutParams as FrameLayout.LayoutParams
                    val dx = ev.rawX - lastX
                    val dy = ev.rawY - lastY
                    // Until the slop is exceeded lastX/lastY stay at the down point, so dx/dy are
                    // the total travel since ACTION_DOWN; after that both deltas are per event.
                    // Crossing the touch slop turns the gesture into a drag and cancels the
                    // pending long press.
                    if (!moved && (abs(dx) > slop || abs(dy) > slop)) {
                        moved = true
                        pendingLongPress?.let { handler.removeCallbacks(it) }
                    }
                    // Below the slop the event is consumed but the button does not move, so small
                    // jitter neither drags nor cancels the long press.
                    if (!moved) return@setOnTouchListener true
                    lastX = ev.rawX; lastY = ev.rawY
                    fab.measure(0, 0)
                    val sz = fab.measuredWidth.takeIf { it > 0 } ?: (40 * v.context.resources.displayMetrics.density).roundToInt()
                    // Example: leftMargin is 880, dx is 40, pw is 1000 and sz is 100. Then 920 is
                    // clamped to 900, the same range layoutFab uses.
                    val newX = (lp.leftMargin + dx).roundToInt().coerceIn(0, (pw - sz).coerceAtLeast(0))
                    val newY = (lp.topMargin + dy).roundToInt().coerceIn(0, (ph - sz).coerceAtLeast(0))
                    lp.leftMargin = newX; lp.topMargin = newY
                    // Assigning the layoutParams again is what makes the margin change trigger a
                    // new layout.
                    v.layoutParams = lp
                    true
                }
                MotionEvent.ACTION_UP -> {
                    pendingLongPress?.let { handler.removeCallbacks(it) }
                    // Once the long press has fired, the release neither clicks nor saves a
                    // position.
                    if (longPressFired) return@setOnTouchListener true
                    if (!moved) {
                        // The listener consumed ACTION_DOWN, so a tap reaches the click listener
                        // only through this performClick call.
                        v.performClick()
                        return@setOnTouchListener true
                    }
                    val lp = v.layoutParams as FrameLayout.LayoutParams
                    fab.measure(0, 0)
                    val sz = fab.measuredWidth.takeIf { it > 0 } ?: (40 * v.context.resources.displayMetrics.density).roundToInt()
                    // Example: leftMargin is 900, sz is 100 and pw is 1000. Then centerX is 950
                    // and xn is 0.95.
                    val centerX = lp.leftMargin + sz / 2f
                    val centerY = lp.topMargin + sz / 2f
                    // These are the same clamp ranges that loadExtraTriggerFabs applies when it
                    // reads positions back.
                    val xn = (centerX / pw).coerceIn(0.05f, 0.98f)
                    val yn = (centerY / ph).coerceIn(0.05f, 0.95f)
                    // onEnd only persists the position. It does not call refresh, so the button
                    // stays where it was dropped.
                    onEnd(xn, yn)
                    true
                }
                MotionEvent.ACTION_CANCEL -> {
                    pendingLongPress?.let { handler.removeCallbacks(it) }
                    // On cancel the flags are not reset here. The next ACTION_DOWN clears them.
                    false
                }
                else -> false
            }
        }
    }

    /** Baut die FABs neu auf, wenn sich die Größe von [root] geändert hat. */
    fun onLayoutChanged() {
        // Both sizes are compared against those recorded at the last refresh, and a change in
        // either one triggers a rebuild.
        if (root.width != lastRootW || root.height != lastRootH) refresh()
    }
}

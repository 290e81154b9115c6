/*
 * Runs a file-browser tab. It lists one current directory, starting at the external storage root,
 * and lets the user select entries and then copy, move, rename or delete them. Access depends on
 * an "authorized" flag in the "file_explorer" shared preferences. Until that flag is set, the list
 * is hidden and an acceptance dialog is offered; once it is set, the list is shown and loaded.
 * Button listeners and adapter callbacks drive all actions, and they share currentPath,
 * selectedFiles, multiSelectMode and the two visibility flags. Each selection change is followed
 * by updateSelectionUI so the adapter and the status line stay in step.
 */
package com.fendalin.captureapp.tabs

import android.app.AlertDialog
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.R
import com.fendalin.captureapp.logging.ActivityLogger
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

class FileExplorerTabController(private val tabView: View) {

    private val TAG = "FileExplorerTab"
    
    /**
     * Every view lookup may yield null if the layout lacks that id, so every later use goes
     * through a safe call or returns early.
     */
    private val recyclerView: RecyclerView? = tabView.findViewById(R.id.fileExplorerRecyclerView)
    private val pathText: TextView? = tabView.findViewById(R.id.fileExplorerPathText)
    private val backBtn: Button? = tabView.findViewById(R.id.fileExplorerBackBtn)
    private val refreshBtn: Button? = tabView.findViewById(R.id.fileExplorerRefreshBtn)
    private val singleSelectBtn: Button? = tabView.findViewById(R.id.fileExplorerSingleSelectBtn)
    private val multiSelectBtn: Button? = tabView.findViewById(R.id.fileExplorerMultiSelectBtn)
    private val clearSelectionBtn: Button? = tabView.findViewById(R.id.fileExplorerClearSelectionBtn)

    private val authCard: View? = tabView.findViewById(R.id.fileExplorerAuthCard)
    private val authStatus: TextView? = tabView.findViewById(R.id.fileExplorerAuthStatus)
    private val authBtn: Button? = tabView.findViewById(R.id.fileExplorerAuthorizationBtn)

    private val copyBtn: Button? = tabView.findViewById(R.id.fileExplorerCopyBtn)
    private val moveBtn: Button? = tabView.findViewById(R.id.fileExplorerMoveBtn)
    private val deleteBtn: Button? = tabView.findViewById(R.id.fileExplorerDeleteBtn)
    
    private val toggleHiddenBtn: Button? = tabView.findViewById(R.id.fileExplorerToggleHiddenBtn)
    private val toggleSystemBtn: Button? = tabView.findViewById(R.id.fileExplorerToggleSystemBtn)
    private val settingsBtn: Button? = tabView.findViewById(R.id.fileExplorerSettingsBtn)
    
    private val statusText: TextView? = tabView.findViewById(R.id.fileExplorerStatusText)
    
    private val infoCard: View? = tabView.findViewById(R.id.fileExplorerInfoCard)
    private val infoFileName: TextView? = tabView.findViewById(R.id.fileExplorerInfoFileName)
    private val infoFileSize: TextView? = tabView.findViewById(R.id.fileExplorerInfoFileSize)
    private val infoFileDate: TextView? = tabView.findViewById(R.id.fileExplorerInfoFileDate)

    private var fileAdapter: FileListAdapter? = null
    /**
     * Changes only inside loadDirectory, after that method confirms the directory is readable, so
     * Refresh, Back and the destination prompt always start from the last directory that listed.
     */
    private var currentPath: File = Environment.getExternalStorageDirectory()
    private var multiSelectMode = false
    /**
     * Uses File equality, so the same path cannot appear twice. Single-select keeps it to one
     * entry by clearing the set before each add.
     */
    private var selectedFiles = mutableSetOf<File>()
    private var showHidden = false
    private var showSystem = false

    /**
     * The adapter must exist before checkAuthorizationStatus runs, because an authorized start
     * lists the directory through fileAdapter and that listing would be dropped while fileAdapter
     * is null. Exceptions are logged, not rethrown, so construction always completes, though
     * possibly only part-way set up.
     */
    init {
        try {
            setupRecyclerView()
            setupListeners()
            checkAuthorizationStatus()
        } catch (e: Exception) {
            ActivityLogger.trackError(tabView.context, TAG, "init: ${e.message}", e)
        }
    }

    /**
     * Reads the flag again on each selection, so an acceptance given earlier takes effect, and
     * re-lists currentPath so changes made meanwhile appear.
     */
    fun onTabSelected() {
        try {
            checkAuthorizationStatus()
            val prefs = tabView.context.getSharedPreferences("file_explorer", android.content.Context.MODE_PRIVATE)
            val isAuthorized = prefs.getBoolean("authorized", false)
            if (isAuthorized) {
                loadDirectory(currentPath)
            }
        } catch (e: Exception) {
            ActivityLogger.trackError(tabView.context, TAG, "onTabSelected: ${e.message}", e)
        }
    }

    private fun setupRecyclerView() {
        if (recyclerView == null) return
        recyclerView.layoutManager = LinearLayoutManager(tabView.context)
        // Starts with no rows. The first callback reports a selection toggle and the second asks
        // for the action menu of one file.
        fileAdapter = FileListAdapter(
            emptyList(),
            { file, isSelected -> onFileSelected(file, isSelected) },
            { file -> showFileActionMenu(file) }
        )
        recyclerView.adapter = fileAdapter
    }

    private fun setupListeners() {
        backBtn?.setOnClickListener {
            navigateBack()
        }

        refreshBtn?.setOnClickListener {
            loadDirectory(currentPath)
        }

        // Leaving multi-select drops the whole selection, so the set never holds more than one
        // entry in single mode.
        singleSelectBtn?.setOnClickListener {
            multiSelectMode = false
            selectedFiles.clear()
            updateSelectionUI()
        }

        // Switching into multi-select keeps whatever single entry is already selected.
        multiSelectBtn?.setOnClickListener {
            multiSelectMode = true
            updateSelectionUI()
        }

        clearSelectionBtn?.setOnClickListener {
            selectedFiles.clear()
            updateSelectionUI()
        }

        copyBtn?.setOnClickListener {
            performCopyOperation()
        }

        moveBtn?.setOnClickListener {
            performMoveOperation()
        }

        deleteBtn?.setOnClickListener {
            performDeleteOperation()
        }

        // Both toggles re-list at once, so the filter change shows without pressing Refresh.
        toggleHiddenBtn?.setOnClickListener {
            showHidden = !showHidden
            loadDirectory(currentPath)
        }

        toggleSystemBtn?.setOnClickListener {
            showSystem = !showSystem
            loadDirectory(currentPath)
        }

        settingsBtn?.setOnClickListener {
            showSettings()
        }
    }

    /**
     * A missing, non-directory or unreadable target leaves currentPath and the list unchanged and
     * only sets a message. A null from listFiles becomes an empty list ("0 items"). The sort uses
     * plain String order, so "B.txt" comes before "a.txt".
     */
    private fun loadDirectory(directory: File) {
        try {
            if (!directory.isDirectory || !directory.canRead()) {
                statusText?.text = "Cannot read directory: ${directory.name}"
                return
            }

            currentPath = directory
            pathText?.text = directory.absolutePath

            val files = directory.listFiles()?.filter { file ->
                // Filter hidden files
                if (file.name.startsWith(".") && !showHidden) return@filter false
                // Filter system files
                if (isSystemFile(file) && !showSystem) return@filter false
                true
            }?.sortedBy { it.name } ?: emptyList()

            fileAdapter?.updateFiles(files)
            statusText?.text = "${files.size} items"
        } catch (e: Exception) {
            ActivityLogger.trackError(tabView.context, TAG, "loadDirectory: ${e.message}", e)
            statusText?.text = "Error loading directory"
        }
    }

    /**
     * In single mode, tapping A and then B leaves {B}. A directory tapped in single mode is added,
     * shown in the info card, then removed and entered, and loadDirectory overwrites the status
     * line with the item count.
     */
    private fun onFileSelected(file: File, isSelected: Boolean) {
        try {
            if (isSelected) {
                if (!multiSelectMode) {
                    selectedFiles.clear()
                }
                selectedFiles.add(file)
            } else {
                selectedFiles.remove(file)
            }

            updateSelectionUI()
            
            // Show file info
            showFileInfo(file)

            // Navigate into directory if single select
            if (file.isDirectory && !multiSelectMode) {
                // The directory leaves the selection when the explorer goes into it.
                selectedFiles.remove(file)
                loadDirectory(file)
            }
        } catch (e: Exception) {
            ActivityLogger.trackError(tabView.context, TAG, "onFileSelected: ${e.message}", e)
        }
    }

    /**
     * At the filesystem root parentFile is null and nothing happens. The selection is cleared
     * after the move up so that entries from the old directory are not acted on. updateSelectionUI
     * then replaces the item count with the selection-mode text.
     */
    private fun navigateBack() {
        try {
            val parent = currentPath.parentFile
            if (parent != null && parent.canRead()) {
                loadDirectory(parent)
                selectedFiles.clear()
                updateSelectionUI()
            }
        } catch (e: Exception) {
            ActivityLogger.trackError(tabView.context, TAG, "navigateBack: ${e.message}", e)
        }
    }

    /**
     * For a directory, File.length() is unspecified. For a path that no longer exists, length and
     * lastModified both give 0, which shows as "0 B" and the epoch date.
     */
    private fun showFileInfo(file: File) {
        try {
            infoCard?.visibility = View.VISIBLE
            infoFileName?.text = file.name
            infoFileSize?.text = formatFileSize(file.length())
            infoFileDate?.text = formatDate(file.lastModified())
        } catch (e: Exception) {
            ActivityLogger.trackError(tabView.context, TAG, "showFileInfo: ${e.message}", e)
        }
    }

    /**
     * The selection is read when OK is pressed, not when the dialog opens. It is kept after
     * copying, and only top-level items that fully copied are counted.
     */
    private fun performCopyOperation() {
        if (selectedFiles.isEmpty()) {
            statusText?.text = "No files selected"
            return
        }

        showDestinationDialog("Copy to folder") { destination ->
            var copied = 0
            selectedFiles.forEach { file ->
                val dest = File(destination, file.name)
                // Each item keeps its name in the destination. An existing file of that name is
                // overwritten, and an existing folder has the copied contents merged into it.
                if (copyFileOrDirectory(file, dest)) {
                    copied++
                }
            }
            loadDirectory(currentPath)
            statusText?.text = "Copied $copied item(s)"
        }
    }

    private fun performMoveOperation() {
        if (selectedFiles.isEmpty()) {
            statusText?.text = "No files selected"
            return
        }

        // Accepting the prefilled current path makes each target equal its source.
        // copyFileOrDirectory then returns false, so the result is "Moved 0 item(s)" and nothing
        // is deleted.
        showDestinationDialog("Move to folder") { destination ->
            var moved = 0
            // Iterates over a snapshot list of the selection.
            selectedFiles.toList().forEach { file ->
                val dest = File(destination, file.name)
                // Short-circuit order means the source is deleted only after a full copy. If the
                // copy succeeds but the delete fails, the item exists in both places and is not
                // counted.
                if (copyFileOrDirectory(file, dest) && deleteFileOrDirectory(file)) {
                    moved++
                }
            }
            // The selection is cleared even when some items failed to move.
            selectedFiles.clear()
            loadDirectory(currentPath)
            statusText?.text = "Moved $moved item(s)"
        }
    }

    private fun performDeleteOperation() {
        if (selectedFiles.isEmpty()) {
            statusText?.text = "No files selected"
            return
        }

        try {
            // The count in the message is fixed when the dialog is built, and nothing is deleted
            // unless Delete is pressed.
            AlertDialog.Builder(tabView.context)
                .setTitle("Delete selected items?")
                .setMessage("Delete ${selectedFiles.size} selected item(s)? This cannot be undone.")
                .setPositiveButton("Delete") { _, _ ->
                    var deletedCount = 0
                    selectedFiles.toList().forEach { file ->
                        if (deleteFileOrDirectory(file)) {
                            deletedCount++
                        }
                    }
                    selectedFiles.clear()
                    loadDirectory(currentPath)
                    statusText?.text = "Deleted $deletedCount item(s)"
                }
                .setNegativeButton("Cancel", null)
                .show()
        } catch (e: Exception) {
            ActivityLogger.trackError(tabView.context, TAG, "performDeleteOperation: ${e.message}", e)
            statusText?.text = "Delete failed"
        }
    }

    private fun showFileActionMenu(file: File) {
        val actions = arrayOf("Rename", "Copy", "Move", "Delete", "Properties")
        AlertDialog.Builder(tabView.context)
            .setTitle(file.name)
            .setItems(actions) { _, which ->
                when (actions[which]) {
                    "Rename" -> showRenameDialog(file)
                    "Copy" -> {
                        // Copy, Move and Delete replace the whole selection with this one file,
                        // and the earlier selection is lost even if the next dialog is cancelled.
                        selectedFiles.clear()
                        selectedFiles.add(file)
                        performCopyOperation()
                    }
                    "Move" -> {
                        selectedFiles.clear()
                        selectedFiles.add(file)
                        performMoveOperation()
                    }
                    "Delete" -> {
                        selectedFiles.clear()
                        selectedFiles.add(file)
                        performDeleteOperation()
                    }
                    "Properties" -> showFileInfo(file)
                }
                // Runs as soon as the follow-up dialog opens, before the user answers it, so the
                // status line reads "1 file(s) selected" meanwhile.
                updateSelectionUI()
            }
            .show()
    }

    private fun showRenameDialog(file: File) {
        val input = EditText(tabView.context).apply {
            setText(file.name)
            isSingleLine = true
            selectAll()
        }
        AlertDialog.Builder(tabView.context)
            .setTitle("Rename")
            .setView(input)
            .setPositiveButton("Rename") { _, _ ->
                val newName = input.text?.toString()?.trim().orEmpty()
                // Rejects blank names and any name containing a path separator of either kind, so
                // the result always stays in the same folder.
                if (newName.isBlank() || newName.contains("/") || newName.contains("\\")) {
                    Toast.makeText(tabView.context, "Invalid filename", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }

                // Falls back to currentPath only when the file has no parent path.
                val target = File(file.parentFile ?: currentPath, newName)
                if (file.renameTo(target)) {
                    loadDirectory(currentPath)
                    statusText?.text = "Renamed to $newName"
                } else {
                    statusText?.text = "Rename failed"
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Prefilled with currentPath. The callback runs only for an existing, writable directory; any
     * other input only shows a toast.
     */
    private fun showDestinationDialog(title: String, onDestination: (File) -> Unit) {
        val input = EditText(tabView.context).apply {
            setText(currentPath.absolutePath)
            isSingleLine = true
            selectAll()
        }
        AlertDialog.Builder(tabView.context)
            .setTitle(title)
            .setView(input)
            .setPositiveButton("OK") { _, _ ->
                val path = input.text?.toString()?.trim().orEmpty()
                val destination = File(path)
                if (destination.exists() && destination.isDirectory && destination.canWrite()) {
                    onDestination(destination)
                } else {
                    Toast.makeText(tabView.context, "Destination is not writable", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun copyFileOrDirectory(source: File, target: File): Boolean {
        return try {
            // Copying onto itself would delete the source before reading it
            if (source.canonicalFile == target.canonicalFile) {
                return false
            }
            // A folder cannot be copied into one of its own subfolders
            if (source.isDirectory && target.canonicalPath.startsWith(source.canonicalPath + File.separator)) {
                return false
            }
            if (source.isDirectory) {
                // An existing target directory is reused, so copying a folder merges into it.
                if (!target.exists() && !target.mkdirs()) {
                    return false
                }
                // Stops at the first child that fails, and children already copied stay in place.
                // A null listing counts as an empty folder and succeeds.
                source.listFiles()?.forEach { child ->
                    val childTarget = File(target, child.name)
                    if (!copyFileOrDirectory(child, childTarget)) {
                        return false
                    }
                }
            } else {
                // With overwrite, an existing target file is replaced. If the target is a
                // non-empty folder it cannot be deleted first, so copyTo throws and the method
                // returns false.
                source.copyTo(target, overwrite = true)
            }
            true
        } catch (e: Exception) {
            ActivityLogger.trackError(tabView.context, TAG, "copyFileOrDirectory: ${e.message}", e)
            false
        }
    }

    private fun deleteFileOrDirectory(file: File): Boolean {
        return try {
            if (file.isDirectory) {
                // deleteRecursively keeps going past failures and returns false if anything is
                // left, so a failed delete may still have removed part of the tree.
                file.deleteRecursively()
            } else {
                file.delete()
            }
        } catch (e: Exception) {
            ActivityLogger.trackError(tabView.context, TAG, "deleteFileOrDirectory: ${e.message}", e)
            false
        }
    }

    /**
     * Only reports the two flags; nothing is changed here.
     */
    private fun showSettings() {
        statusText?.text = "Settings: Show Hidden = $showHidden, Show System = $showSystem"
    }

    private fun updateSelectionUI() {
        // Hands the adapter the current set and mode so row checkmarks match the state kept here.
        fileAdapter?.updateSelectedFiles(selectedFiles)
        fileAdapter?.setMultiSelectMode(multiSelectMode)
        
        // When nothing is selected, the status line shows the active mode instead of a count.
        statusText?.text = if (selectedFiles.isEmpty()) {
            if (multiSelectMode) "Multi-select enabled" else "Single-select enabled"
        } else {
            "${selectedFiles.size} file(s) selected"
        }
    }

    private fun isSystemFile(file: File): Boolean {
        val systemPaths = setOf("/system", "/vendor", "/product", "/odm", "/apex")
        // Matches by string prefix from the start of the absolute path. "/vendor/lib" matches,
        // while "/storage/emulated/0/system" does not.
        return systemPaths.any { file.absolutePath.startsWith(it) }
    }

    private fun formatFileSize(bytes: Long): String {
        // Integer division truncates. For example, 1536 gives "1 KB" and 5,000,000 gives "4 MB".
        // Every threshold fits in Int and is compared against the Long.
        return when {
            bytes < 1024 -> "$bytes B"
            bytes < 1024 * 1024 -> "${bytes / 1024} KB"
            bytes < 1024 * 1024 * 1024 -> "${bytes / (1024 * 1024)} MB"
            else -> "${bytes / (1024 * 1024 * 1024)} GB"
        }
    }

    private fun formatDate(milliseconds: Long): String {
        return try {
            // A new formatter is built per call, using the device's default locale and time zone.
            // Formatting a Long works because DateFormat.format accepts any Number.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
            sdf.format(milliseconds)
        } catch (e: Exception) {
            "Unknown"
        }
    }

    /**
     * An authorized state also lists the directory through showAuthorized. Otherwise the list
     * stays hidden and the button opens the acceptance dialog.
     */
    private fun checkAuthorizationStatus() {
        val prefs = tabView.context.getSharedPreferences("file_explorer", android.content.Context.MODE_PRIVATE)
        val isAuthorized = prefs.getBoolean("authorized", false)

        if (isAuthorized) {
            showAuthorized()
        } else {
            showAuthorizationRequired()
            authBtn?.setOnClickListener {
                showAuthorizationDialog()
            }
        }
    }

    private fun showAuthorizationRequired() {
        recyclerView?.visibility = View.GONE
        authCard?.visibility = View.VISIBLE
        authStatus?.text = "Authorization Required"
        authBtn?.visibility = View.VISIBLE
        authBtn?.isEnabled = true
        authBtn?.text = "Review and accept"
        authBtn?.setOnClickListener {
            showAuthorizationDialog()
        }
    }

    private fun showAuthorized() {
        recyclerView?.visibility = View.VISIBLE
        // The card stays visible with the approved text, and only the button is hidden.
        authCard?.visibility = View.VISIBLE
        authStatus?.text = "Authorization Approved"
        authBtn?.visibility = View.GONE
        loadDirectory(currentPath)
    }

    /**
     * The dialog cannot be dismissed by Back or an outside tap, so only its two buttons close it.
     */
    private fun showAuthorizationDialog() {
        val context = tabView.context
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_file_explorer_authorization, null)
        val checkbox = dialogView.findViewById<CheckBox>(R.id.authAcceptCheckbox)
        val acceptBtn = dialogView.findViewById<Button>(R.id.authAcceptBtn)
        val denyBtn = dialogView.findViewById<Button>(R.id.authDenyBtn)

        val dialog = AlertDialog.Builder(context)
            .setView(dialogView)
            .setCancelable(false)
            .create()

        acceptBtn?.setOnClickListener {
            // Accepting without ticking the checkbox leaves the dialog open and only shows a
            // toast.
            if (checkbox?.isChecked == true) {
                val prefs = context.getSharedPreferences("file_explorer", android.content.Context.MODE_PRIVATE)
                // apply() writes to disk in the background, but later reads of the flag within the
                // process already see true.
                prefs.edit().putBoolean("authorized", true).apply()
                dialog.dismiss()
                showAuthorized()
                ActivityLogger.trackOpen(context, "FileExplorerTab")
            } else {
                android.widget.Toast.makeText(context, "Please accept the terms to continue", android.widget.Toast.LENGTH_SHORT).show()
            }
        }

        // Declining leaves the flag unset, so the required card and its button remain and the
        // dialog can be opened again.
        denyBtn?.setOnClickListener {
            dialog.dismiss()
            statusText?.text = "Authorization declined - file access not permitted"
        }

        dialog.show()
    }
}

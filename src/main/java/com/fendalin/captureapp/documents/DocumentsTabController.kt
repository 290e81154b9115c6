/*
 * Drives the Documents tab of an Android activity. It binds views found by id on the host activity
 * and keeps a list of saved document-tree folders through DocumentsPreferences. It lists every
 * file under those folders, newest first. Buttons create text, CSV and single-page PDF files in
 * Downloads/FTT and open a share chooser for them, while the host runs the pickers passed in as
 * callbacks and picker results come back through onFolderPicked, onZipFilePicked and
 * onMergeFilesPicked. Folder scans, unzip and merge run in coroutines on the host lifecycle scope,
 * with storage work on the IO dispatcher and view updates on Main. Merge state lives in
 * selectedMergeFiles, which MergeFileAdapter renders directly, so each change made to it here is
 * followed by a matching adapter notification and a run-button update.
 */
package com.fendalin.captureapp.documents

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.documentfile.provider.DocumentFile
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.debug.DevDebugManager
import com.fendalin.captureapp.host.AppHost
import com.fendalin.captureapp.ui.common.FttScrollableListDefaults
import com.fendalin.captureapp.ui.documents.PdfOperationsHelper
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Controller for the Documents tab.
 * Manages:
 * - Root folder section with recycler view for selected folders
 * - Document list section showing files from selected folders
 * - Folder picker for adding directories
 */
class DocumentsTabController(
    internal val host: AppHost,
    private val onPickFolder: () -> Unit = {},
    private val onPickZip: () -> Unit = {},
    private val onPickMergePdf: () -> Unit = {},
    private val onPickMergeText: () -> Unit = {}
) {

    // Persisted list of tree URI strings; folder lists, scans and the zip button read it afresh
    // each time instead of caching it here.
    private val preferences = DocumentsPreferences(host.activity)
    // Null until setup finds the document RecyclerView; refresh results go through ?. and are
    // dropped when the list view is missing.
    internal var listAdapter: DocumentListAdapter? = null
    // Created in setupMergeSection around selectedMergeFiles itself, so it reads the live queue
    // and must be notified after each change.
    internal var mergeAdapter: MergeFileAdapter? = null
    // Ordered queue of merge inputs; onMergeFilesPicked skips URIs already in it, and the first
    // entry's extension picks the merge strategy.
    val selectedMergeFiles = mutableListOf<Uri>()
    // Handle to the latest folder scan, kept so a new refresh can cancel the previous one before
    // its results land.
    private var refreshJob: Job? = null

    companion object {
        private const val TAG = "DocumentsTabController"

        // PDF page geometry (US Letter in points)
        private const val PAGE_WIDTH  = 612
        private const val PAGE_HEIGHT = 792
        /**
         * Applied on the left, top and bottom in createPdf, so the usable text width is 612 - 2 *
         * 40 = 532 points.
         */
        private const val MARGIN      = 40.0f
        /**
         * Baseline step between wrapped lines: with 12-point text the first baseline is at 52, and
         * drawing stops once y passes 752, so at most 36 lines fit on the page.
         */
        private const val LINE_HEIGHT = 20.0f
    }

    /**
     * Initialize the documents tab (called once during setup).
     */
    fun setup() {
        // Each block below looks up its views by id and skips itself when a view is absent, so a
        // layout without one section still sets up the rest; the outer catch covers anything the
        // inner ones do not.
        try {
            val activity = host.activity

            // Setup root folder recycler
            val foldersRv = activity.findViewById<RecyclerView>(R.id.documentsRootFoldersList)
            if (foldersRv != null) {
                // This callback reloads only the documents list after removing the folder from
                // preferences; it does not call refreshFoldersList.
                val folderAdapter = FolderListAdapter(
                    onRemove = { uriStr ->
                        try {
                            preferences.removeTreeUri(uriStr)
                            refresh()
                        } catch (ex: Exception) {
                            Log.e(TAG, "removeFolder: ${ex.message}", ex)
                        }
                    }
                )
                foldersRv.layoutManager = LinearLayoutManager(activity)
                foldersRv.adapter = folderAdapter
                FttScrollableListDefaults.applyStandardList(foldersRv)
                folderAdapter.setItems(preferences.getAllTreeUris())
                // Stored in the view's tag so refreshFoldersList can find this adapter later
                // without a field.
                foldersRv.tag = folderAdapter
            }

            // Pick Folder button
            val pickBtn = activity.findViewById<Button>(R.id.documentsPickFolderBtn)
            if (pickBtn != null) {
                pickBtn.setOnClickListener {
                    try {
                        // Only starts the host's picker; the chosen tree arrives later through
                        // onFolderPicked.
                        onPickFolder()
                    } catch (ex: Exception) {
                        Log.e(TAG, "documentsPickFolder: ${ex.message}", ex)
                        Toast.makeText(activity, "Cannot open folder picker: ${ex.message}", Toast.LENGTH_SHORT).show()
                    }
                }
            }

            // Setup document list recycler
            val rv = activity.findViewById<RecyclerView>(R.id.documentsRecyclerView)
            if (rv != null) {
                rv.layoutManager = LinearLayoutManager(activity)
                // Share and delete actions on each row call back into this controller's
                // shareDocument and deleteDocument.
                listAdapter = DocumentListAdapter(
                    activity,
                    onShare = { item -> shareDocument(item) },
                    onDelete = { item -> deleteDocument(item) },
                    coroutineScope = host.hostLifecycleScope
                )
                rv.adapter = listAdapter
                FttScrollableListDefaults.applyStandardList(rv)
            }

            // Bind documents file list section header
            val fileListHeader = activity.findViewById<View>(R.id.documentsFileListSectionHeader)
            if (fileListHeader != null) {
                val content = activity.findViewById<View>(R.id.documentsFileListSectionContent)
                if (content != null) {
                    val expandDesc = activity.getString(R.string.site_timer_expand)
                    val collapseDesc = activity.getString(R.string.site_timer_collapse)
                    com.fendalin.captureapp.ui.ExpandableSectionHelper.bindExpandCollapseTabSection(
                        activity,
                        "documentsTab",
                        "file_list",
                        content,
                        fileListHeader,
                        expandText = expandDesc,
                        collapseText = collapseDesc
                    )
                }
            }

            // Initial documents list load
            refresh()

            // Create File section (.txt/.csv)
            try {
                // Either input may be null when absent from the layout; createAndShareFile then
                // falls back to the default name or empty content.
                val createTxtBtn = activity.findViewById<Button>(R.id.documentsCreateTxtBtn)
                val createCsvBtn = activity.findViewById<Button>(R.id.documentsCreateCsvBtn)
                val filenameInput = activity.findViewById<EditText>(R.id.documentsCreateFilenameInput)
                val contentInput = activity.findViewById<EditText>(R.id.documentsCreateContentInput)
                if (createTxtBtn != null) {
                    createTxtBtn.setOnClickListener {
                        createAndShareFile(filenameInput, contentInput, activity, "txt")
                    }
                }
                if (createCsvBtn != null) {
                    createCsvBtn.setOnClickListener {
                        createAndShareFile(filenameInput, contentInput, activity, "csv")
                    }
                }
            } catch (e: Exception) {
                Log.w(TAG, "Documents create section: ${e.message}")
            }

            // Create PDF button
            val createPdfBtn = activity.findViewById<Button>(R.id.documentsCreatePdfBtn)
            if (createPdfBtn != null) {
                createPdfBtn.setOnClickListener {
                    try {
                        // Failures here open the host crash screen, unlike the toast used by the
                        // text-file buttons.
                        showCreatePdfDialog()
                    } catch (e: Exception) {
                        AppLogger.error(TAG, "createPdfBtn: ${e.message}")
                        host.showCrashScreen(e, "Create PDF")
                    }
                }
            }

            // Merge Files section
            try {
                // Wrapped separately so a merge-section failure is only logged and the zip buttons
                // below still get wired.
                setupMergeSection()
            } catch (e: Exception) {
                Log.w(TAG, "Documents merge section: ${e.message}")
            }

            // Zip/Unzip buttons
            try {
                val zipBtn = activity.findViewById<Button>(R.id.documentsZipBtn)
                if (zipBtn != null) zipBtn.setOnClickListener {
                    // Only the first saved folder, in the order preferences return them, is
                    // archived; with no folders saved the user is asked to pick one.
                    val firstUri = preferences.getAllTreeUris().firstOrNull()
                    if (firstUri == null) {
                        Toast.makeText(activity, "Pick a folder first", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                    // Launched on the IO dispatcher in the host lifecycle scope, off the main
                    // thread, with the activity handed to DocumentsZipTask.
                    host.hostLifecycleScope.launch(Dispatchers.IO) { DocumentsZipTask(firstUri, activity).run() }
                }
                val unzipBtn = activity.findViewById<Button>(R.id.documentsUnzipBtn)
                if (unzipBtn != null) unzipBtn.setOnClickListener {
                    // Only starts the host's picker; the chosen archive arrives later through
                    // onZipFilePicked.
                    try { onPickZip() } catch (ex: Exception) {
                        Toast.makeText(activity, "Cannot pick zip: ${ex.message}", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                Log.w(TAG, "Documents zip section: ${e.message}")
            }

        } catch (e: Exception) {
            // Anything escaping the inner blocks is logged to both logs and shown on the crash
            // screen.
            Log.e(TAG, "setup: ${e.message}", e)
            AppLogger.error(TAG, "setup: ${e.message}")
            host.showCrashScreen(e, "Documents Tab Setup")
        }
    }

    // Writes the typed text as UTF-8 into Downloads/FTT, then offers a share chooser and reloads
    // the list. The extension is added unless already present: "notes" gives notes.txt,
    // "notes.txt" stays as is, "notes.csv" with txt gives notes.csv.txt, and blank input gives
    // ftt_document.txt. writeText replaces any existing file of the same name.
    private fun createAndShareFile(
        filenameInput: EditText?,
        contentInput: EditText?,
        activity: AppCompatActivity,
        extension: String
    ) {
        val baseName = filenameInput?.text?.toString()?.trim()?.takeIf { it.isNotEmpty() } ?: "ftt_document"
        val content = contentInput?.text?.toString() ?: ""
        val filename = if (baseName.endsWith(".$extension")) baseName else "$baseName.$extension"
        try {
            // Writes to the public Downloads folder by path rather than through a document tree,
            // so the new file shows in the list only if a saved folder covers that location.
            val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "FTT")
            dir.mkdirs()
            val file = File(dir, filename)
            file.writeText(content, Charsets.UTF_8)
            Toast.makeText(activity, "Created: ${file.absolutePath}", Toast.LENGTH_LONG).show()
            DevDebugManager.logAction("DOCUMENTS_CREATE", "Created $extension: $filename")
            // Share immediately via FileProvider
            try {
                // getUriForFile throws when no FileProvider with this authority covers the file's
                // folder; that failure is caught below and skips only the share step.
                val uri = FileProvider.getUriForFile(
                    activity,
                    "${activity.packageName}.fileprovider",
                    file
                )
                val share = Intent(Intent.ACTION_SEND).apply {
                    // Both .txt and .csv files are shared as text/plain.
                    type = "text/plain"
                    putExtra(Intent.EXTRA_STREAM, uri)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                activity.startActivity(Intent.createChooser(share, "Share $filename"))
            } catch (e: Exception) {
                Log.w(TAG, "Share created file: ${e.message}")
            }
            // Runs whether or not sharing worked, because the share failure is caught separately
            // above.
            refresh()
        } catch (e: Exception) {
            Toast.makeText(activity, "Create failed: ${e.message}", Toast.LENGTH_SHORT).show()
            Log.e(TAG, "documentsCreate: ${e.message}", e)
        }
    }

    /**
     * Refresh the documents list (call on first tab visit or manual refresh).
     * Uses a coroutine to load docs off the main thread — avoids ANR from
     * DocumentFile.listFiles() which does blocking IPC with the storage provider.
     */
    fun refresh() {
        // Delegates straight to refreshDocumentsList; the folder list is not reloaded here.
        refreshDocumentsList()
    }

    /**
     * Called when user picks a document tree folder.
     */
    fun onFolderPicked(uri: Uri) {
        try {
            // Saved first so that both refreshes below read the new folder from preferences.
            preferences.addTreeUri(uri.toString())
            refreshFoldersList()
            refreshDocumentsList()
            Toast.makeText(host.activity, "Folder added", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Log.e(TAG, "onFolderPicked: ${e.message}", e)
            AppLogger.error(TAG, "onFolderPicked: ${e.message}")
        }
    }

    /**
     * Called when user picks a zip file; extracts it into Downloads/FTT/unzipped_<timestamp>.
     */
    fun onZipFilePicked(uri: Uri) {
            // Streams the archive entry by entry into a new folder named with the current time in
            // milliseconds, so separate unzips get separate targets. All file work runs on IO, and
            // only the result toast switches to Main.
            host.hostLifecycleScope.launch(Dispatchers.IO) {
                try {
                    val activity = host.activity
                    val destDir = File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                        "FTT/unzipped_${System.currentTimeMillis()}"
                    )
                    destDir.mkdirs()
                    // The trailing separator makes the prefix test exact: with root
                    // .../unzipped_5, a path .../unzipped_50/a would pass a bare prefix check but
                    // fails this one.
                    val destRoot = destDir.canonicalPath + File.separator
                    // If the resolver returns null the whole block is skipped and the done toast
                    // still reports the empty folder.
                    activity.contentResolver.openInputStream(uri)?.use { inputStream ->
                        ZipInputStream(BufferedInputStream(inputStream)).use { zipStream ->
                            var entry = zipStream.nextEntry
                            while (entry != null) {
                                val outFile = File(destDir, entry.name)
                                if (!outFile.canonicalPath.startsWith(destRoot)) {
                                    // Entry would land outside the target folder
                                    Log.w(TAG, "Skipping zip entry: ${entry.name}")
                                } else if (entry.isDirectory) {
                                    outFile.mkdirs()
                                } else {
                                    // A file entry may come before any entry for its folder, so
                                    // the parent chain is created for each file.
                                    outFile.parentFile?.mkdirs()
                                    // copyTo reads the zip stream only to the end of the current
                                    // entry, so each file receives just its own bytes; an existing
                                    // file is overwritten.
                                    FileOutputStream(outFile).use { output ->
                                        zipStream.copyTo(output)
                                    }
                                }
                                // Closing the entry before nextEntry moves the stream past any
                                // data left unread.
                                zipStream.closeEntry()
                                entry = zipStream.nextEntry
                            }
                        }
                    }
                    withContext(Dispatchers.Main) { showUnzipDone(activity, destDir) }
                } catch (ex: Exception) {
                    // A failure part way through leaves the entries already extracted on disk and
                    // reports only the exception message.
                    withContext(Dispatchers.Main) { showUnzipFailed(ex) }
                }
            }
    }

    /** Extract the first zip file found in the tree's top level into Downloads/FTT/unzipped_<timestamp>. */
    private suspend fun unzipFromTree(treeUriStr: String, activity: AppCompatActivity) {
        try {
            val zipDest = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "FTT/unzipped_${System.currentTimeMillis()}")
            zipDest.mkdirs()
            val destRoot = zipDest.canonicalPath + File.separator
            val docFile = DocumentFile.fromTreeUri(activity, Uri.parse(treeUriStr))
            val zipFile = docFile?.listFiles()?.firstOrNull { it.name?.endsWith(".zip", true) == true }
            if (zipFile == null) {
                withContext(Dispatchers.Main) { Toast.makeText(activity, "No zip file found in folder", Toast.LENGTH_SHORT).show() }
                return
            }
            activity.contentResolver.openInputStream(zipFile.uri)?.use { inputStream ->
                ZipInputStream(BufferedInputStream(inputStream)).use { zipStream ->
                    var entry = zipStream.nextEntry
                    while (entry != null) {
                        val outFile = File(zipDest, entry.name)
                        if (!outFile.canonicalPath.startsWith(destRoot)) {
                            // Entry would land outside the target folder
                            Log.w(TAG, "Skipping zip entry: ${entry.name}")
                        } else if (entry.isDirectory) {
                            outFile.mkdirs()
                        } else {
                            outFile.parentFile?.mkdirs()
                            FileOutputStream(outFile).use { output ->
                                zipStream.copyTo(output)
                            }
                        }
                        zipStream.closeEntry()
                        entry = zipStream.nextEntry
                    }
                }
            }
            withContext(Dispatchers.Main) { showUnzipDone(activity, zipDest) }
        } catch (ex: Exception) {
            withContext(Dispatchers.Main) { showUnzipFailed(ex) }
        }
    }

    /** Called on Main thread after unzip completes. */
    private fun showUnzipDone(activity: AppCompatActivity, zipDest: File) {
        Toast.makeText(activity, "Unzipped to ${zipDest.path}", Toast.LENGTH_LONG).show()
        AppLogger.info(TAG, "Unzip: ${zipDest.absolutePath}")
    }

    private fun showUnzipFailed(ex: Exception) {
        Toast.makeText(host.activity, "Unzip failed: ${ex.message}", Toast.LENGTH_SHORT).show()
        Log.e(TAG, "unzip: ${ex.message}", ex)
    }

    /**
     * Called when user picks a file for merge (PDF or text).
     * Single-file entry point — delegates to batch handler.
     */
    fun onMergeFilePicked(uri: Uri) {
        // Wraps the single pick so it goes through the same duplicate check and adapter
        // notification as a batch.
        onMergeFilesPicked(listOf(uri))
    }

    /**
     * Called when user picks multiple files for merge (PDF or text).
     * All files are added to the merge queue with a single notifyItemRangeInserted.
     */
    fun onMergeFilesPicked(uris: List<Uri>) {
        try {
            // An empty pick returns before the adapter or the button is touched.
            if (uris.isEmpty()) return
            // Uses Uri equality against the queue, so re-picking a queued file adds nothing, and a
            // pick made only of repeats changes nothing.
            val newUris = uris.filter { uri -> !selectedMergeFiles.contains(uri) }
            if (newUris.isEmpty()) return
            // Example: with 2 files queued and a pick of 3 where 1 is already queued, startPos is
            // 2 and notifyItemRangeInserted(2, 2) runs.
            val startPos = selectedMergeFiles.size
            selectedMergeFiles.addAll(newUris)
            // Must follow addAll, since the adapter reads selectedMergeFiles directly when it
            // rebinds.
            mergeAdapter?.notifyItemRangeInserted(startPos, newUris.size)
            // Enables Run once the queue holds at least two files.
            updateMergeRunButton()
        } catch (e: Exception) {
            Log.e(TAG, "onMergeFilesPicked: ${e.message}", e)
            AppLogger.error(TAG, "onMergeFilesPicked: ${e.message}")
        }
    }

    /**
     * Show dialog to create a new PDF from text.
     */
    private fun showCreatePdfDialog() {
        // Builds the dialog views in code; the setPadding values are raw pixels.
        try {
            val activity = host.activity
            val layout = android.widget.LinearLayout(activity).apply {
                orientation = android.widget.LinearLayout.VERTICAL
                setPadding(48, 32, 48, 16)
            }
            val filenameInput = EditText(activity).apply {
                hint = "PDF filename (without extension)"
                setPadding(8, 8, 8, 8)
            }
            val contentInput = EditText(activity).apply {
                hint = "PDF text content"
                minLines = 5
                gravity = android.view.Gravity.TOP or android.view.Gravity.START
                // The multi-line flag lets Enter insert newlines, and createPdf starts a new drawn
                // line at each one.
                inputType = android.text.InputType.TYPE_CLASS_TEXT or
                        android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE
            }
            layout.addView(filenameInput)
            layout.addView(contentInput)

            AlertDialog.Builder(activity)
                .setTitle("Create PDF")
                .setView(layout)
                .setPositiveButton("Create") { _, _ ->
                    try {
                        // A blank name becomes ftt_document; createPdf then adds .pdf.
                        var filename = filenameInput.text.toString().trim()
                        if (filename.isEmpty()) filename = "ftt_document"
                        val content = contentInput.text.toString()
                        // Runs inside the click handler on the main thread, including rendering
                        // and writing the file.
                        createPdf(filename, content)
                    } catch (e: Exception) {
                        AppLogger.error(TAG, "showCreatePdfDialog save: ${e.message}")
                        host.showCrashScreen(e, "Create PDF Save")
                    }
                }
                .setNegativeButton("Cancel", null)
                .show()
        } catch (e: Exception) {
            AppLogger.error(TAG, "showCreatePdfDialog: ${e.message}")
            host.showCrashScreen(e, "Create PDF Dialog")
        }
    }

    /**
     * Create a PDF file from text content using PdfDocument API.
     */
    private fun createPdf(name: String, content: String) {
        // Renders the text onto a single US Letter page with greedy word wrap, writes it to
        // Downloads/FTT and then offers a share chooser. An existing file with the same name is
        // replaced.
        try {
            val activity = host.activity
            // The check is case-sensitive, so "a.PDF" becomes "a.PDF.pdf".
            val filename = if (name.endsWith(".pdf")) name else "$name.pdf"
            val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "FTT")
            dir.mkdirs()
            val file = File(dir, filename)

            val pdfDoc = android.graphics.pdf.PdfDocument()

            // Page number 1; only this one page is ever started, which is why overflow is
            // truncated.
            val pageInfo = android.graphics.pdf.PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, 1).create()
            var page = pdfDoc.startPage(pageInfo)
            val canvas = page.canvas
            val paint = android.graphics.Paint().apply {
                textSize = 12f
                color = android.graphics.Color.BLACK
            }

            // Text is drawn at its baseline, so the first line sits one text size below the top
            // margin: 40 + 12 = 52.
            var y = MARGIN + paint.textSize
            val maxWidth = PAGE_WIDTH - 2 * MARGIN

            // Simple word-wrap on a single page; content beyond it is truncated
            val lines = content.split("\n")
            for (rawLine in lines) {
                val words = rawLine.split(" ")
                val currentLine = StringBuilder()
                for (word in words) {
                    // Greedy wrap: a word joins the current line if the joined text still fits
                    // within maxWidth, otherwise the current line is drawn and the word starts the
                    // next one.
                    val testLine = if (currentLine.isEmpty()) word else "$currentLine $word"
                    if (paint.measureText(testLine) > maxWidth) {
                        canvas.drawText(currentLine.toString(), MARGIN, y, paint)
                        y += LINE_HEIGHT
                        currentLine.clear()
                        currentLine.append(word)
                        // This break leaves only the word loop; the check after the paragraph
                        // stops the outer line loop.
                        if (y > PAGE_HEIGHT - MARGIN) {
                            AppLogger.info(TAG, "PDF content truncated at page boundary")
                            break
                        }
                    } else {
                        if (currentLine.isNotEmpty()) currentLine.append(" ")
                        currentLine.append(word)
                    }
                }
                // Draws what remains of the paragraph; an empty input line leaves currentLine
                // empty and adds no height, so blank lines in the text do not add vertical space.
                if (currentLine.isNotEmpty()) {
                    canvas.drawText(currentLine.toString(), MARGIN, y, paint)
                    y += LINE_HEIGHT
                }
                if (y > PAGE_HEIGHT - MARGIN) break
            }

            // The page must be finished before writeTo, and the finally block closes the document
            // even when writing fails.
            pdfDoc.finishPage(page)
            try {
                file.outputStream().use { pdfDoc.writeTo(it) }
            } finally {
                pdfDoc.close()
            }

            Toast.makeText(activity, "PDF created: ${file.name}", Toast.LENGTH_LONG).show()
            DevDebugManager.logAction("DOCUMENTS_CREATE_PDF", "PDF: ${file.absolutePath}")
            AppLogger.info(TAG, "PDF created: ${file.absolutePath}")

            // Share immediately
            try {
                // Uses the same FileProvider authority as the text files; a share failure is only
                // logged and the PDF stays on disk.
                val uri = FileProvider.getUriForFile(
                    activity, "${activity.packageName}.fileprovider", file
                )
                val share = Intent(Intent.ACTION_SEND).apply {
                    type = "application/pdf"
                    putExtra(Intent.EXTRA_STREAM, uri)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                activity.startActivity(Intent.createChooser(share, "Share $filename"))
            } catch (e: Exception) {
                AppLogger.error(TAG, "Share PDF: ${e.message}")
            }
        } catch (e: Exception) {
            // A failure both shows a toast and opens the host crash screen.
            AppLogger.error(TAG, "createPdf: ${e.message}")
            Toast.makeText(host.activity, "PDF creation failed: ${e.message}", Toast.LENGTH_SHORT).show()
            host.showCrashScreen(e, "Create PDF")
        }
    }

    /**
     * Share PDFs found in Downloads/FTT/ using FileProvider URIs.
     * Uses a FileProvider-backed intent so the system can resolve content:// URIs.
     */
    private fun sharePdfsFromFolders() {
        try {
            val activity = host.activity
            val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "FTT")
            val pdfFiles = dir.listFiles { f -> f.extension.equals("pdf", true) }?.toList() ?: emptyList()
            if (pdfFiles.isEmpty()) {
                Toast.makeText(activity, "No PDFs found in Downloads/FTT/", Toast.LENGTH_SHORT).show()
                return
            }
            val uris = ArrayList(pdfFiles.mapNotNull {
                try {
                    FileProvider.getUriForFile(
                        activity, "${activity.packageName}.fileprovider", it
                    )
                } catch (_: Exception) { null }
            })
            if (uris.isEmpty()) {
                Toast.makeText(activity, "Cannot share files (FileProvider error)", Toast.LENGTH_SHORT).show()
                return
            }
            val share = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
                type = "application/pdf"
                putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            activity.startActivity(Intent.createChooser(share, "Share ${uris.size} PDFs"))
            AppLogger.info(TAG, "Sharing ${uris.size} PDFs from Downloads/FTT/")
        } catch (e: Exception) {
            AppLogger.error(TAG, "sharePdfsFromFolders: ${e.message}")
            host.showCrashScreen(e, "Share PDFs")
        }
    }

    private fun refreshFoldersList() {
        try {
            // Looks up the adapter that setup stored in the RecyclerView tag; without the list, or
            // with some other tag value, it returns quietly.
            val foldersRv = host.activity.findViewById<RecyclerView>(R.id.documentsRootFoldersList) ?: return
            val adapter = foldersRv.tag as? FolderListAdapter ?: return
            adapter.setItems(preferences.getAllTreeUris())
        } catch (e: Exception) {
            Log.e(TAG, "refreshFoldersList: ${e.message}", e)
        }
    }

    /**
     * Load documents from selected folders and populate the list.
     * Uses a coroutine to load files off the main thread — DocumentFile.listFiles()
     * does blocking IPC with the storage provider and would ANR the UI if run on main.
     */
    private fun refreshDocumentsList() {
        try {
            // Folder URIs are read once here, and the coroutine works on this snapshot even if
            // preferences change while it runs.
            val allUris = preferences.getAllTreeUris()
            // Cancelling the previous load keeps an older scan that is still running from calling
            // setItems after a newer one has started.
            refreshJob?.cancel()
            // Launched without a dispatcher, so it runs on the scope's own; only the per-tree scan
            // switches to IO.
            refreshJob = host.hostLifecycleScope.launch {
                val allItems = mutableListOf<DocumentItem>()

                // Trees are scanned one after another; a tree that fails contributes what it found
                // before the error and the others still load.
                for (treeUri in allUris) {
                    val items = loadDocumentsFromTree(Uri.parse(treeUri))
                    allItems.addAll(items)
                }

                // Sort by modified date (newest first)
                allItems.sortByDescending { it.modifiedDate }

                // Replaces the whole list; with no saved folders this sets an empty list.
                listAdapter?.setItems(allItems)
            }
        } catch (e: Exception) {
            Log.e(TAG, "refreshDocumentsList outer: ${e.message}", e)
            // Clears the list only if reading preferences or launching the job throws.
            listAdapter?.setItems(emptyList())
        }
    }

    /**
     * Load all files from a tree URI, recursing into subfolders.
     * Called by refreshDocumentsList — runs on the IO dispatcher.
     */
    internal suspend fun loadDocumentsFromTree(treeUri: Uri): List<DocumentItem> {
        // Returns an empty list when the URI is not a directory; if the scan throws, items
        // collected before the error are still returned.
        val items = mutableListOf<DocumentItem>()
        withContext(Dispatchers.IO) {
            try {
                val docFile = DocumentFile.fromTreeUri(host.activity, treeUri)
                // fromTreeUri may return null; both null and a non-directory end the scan here.
                if (docFile?.isDirectory != true) return@withContext

                scanDir(items, docFile)
            } catch (e: Exception) {
                Log.e(TAG, "loadDocumentsFromTree: ${e.message}", e)
                AppLogger.error(TAG, "loadDocumentsFromTree: ${e.message}")
            }
        }
        return items
    }

    /** Recursively collects named files, up to 10 folder levels deep. */
    private fun scanDir(items: MutableList<DocumentItem>, dir: DocumentFile, depth: Int = 0) {
        // The root is depth 0, so folders at depths 0 through 9 are listed and a folder ten levels
        // below the root is skipped.
        if (depth >= 10) return
        // Each listFiles call is a storage-provider query, which is why this only runs inside the
        // IO context of loadDocumentsFromTree.
        for (file in dir.listFiles()) {
            if (file.isDirectory) {
                scanDir(items, file, depth + 1)
            } else {
                // Entries without a name are left out of the list.
                file.name?.let { name ->
                    items.add(
                        DocumentItem(
                            uri = file.uri,
                            name = name,
                            size = file.length(),
                            modifiedDate = file.lastModified(),
                            mimeType = file.type ?: "application/octet-stream"
                        )
                    )
                }
            }
        }
    }

    /**
     * Open a document with appropriate app.
     */
    private fun openDocument(item: DocumentItem) {
        try {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(item.uri, item.mimeType)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            host.activity.startActivity(Intent.createChooser(intent, "Open with"))
        } catch (ex: Exception) {
            Log.e(TAG, "openDocument: ${ex.message}", ex)
            Toast.makeText(host.activity, "Cannot open: ${ex.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Share a document.
     */
    private fun shareDocument(item: DocumentItem) {
        try {
            // Sends the tree document's own content URI with a read grant, typed with the MIME
            // type stored on the item.
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = item.mimeType
                putExtra(Intent.EXTRA_STREAM, item.uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            host.activity.startActivity(Intent.createChooser(intent, "Share ${item.name}"))
        } catch (ex: Exception) {
            Log.e(TAG, "shareDocument: ${ex.message}", ex)
            Toast.makeText(host.activity, "Cannot share: ${ex.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Delete a document.
     */
    private fun deleteDocument(item: DocumentItem) {
        try {
            // Deletes through the provider that owns the URI; a false result leaves the list as it
            // is and only shows a toast.
            val success = DocumentsContract.deleteDocument(
                host.activity.contentResolver,
                item.uri
            )
            if (success) {
                // Reloads every saved folder rather than removing a single row.
                refreshDocumentsList()
                Toast.makeText(host.activity, "Deleted: ${item.name}", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(host.activity, "Could not delete: ${item.name}", Toast.LENGTH_SHORT).show()
            }
        } catch (ex: Exception) {
            Log.e(TAG, "deleteDocument: ${ex.message}", ex)
            Toast.makeText(host.activity, "Delete failed: ${ex.message}", Toast.LENGTH_SHORT).show()
        }
    }

    // ─── Merge Files ────────────────────────────────────────────────────────

    private fun setupMergeSection() {
        // Wires the merge panel: the expand toggle, the queue list, its height controls, the two
        // add buttons and Run. Each piece is wired only when its view is found.
        val activity = host.activity
        val mergeToggle = activity.findViewById<ImageButton>(R.id.documentsMergeToggle)
        val mergeContent = activity.findViewById<LinearLayout>(R.id.documentsMergeContent)
        if (mergeToggle != null) {
            mergeToggle.setOnClickListener {
                try {
                    // wasExpanded is true when the content is visible before this click, so the
                    // click hides it and shows the expand-more icon.
                    val wasExpanded = mergeContent?.visibility == View.VISIBLE
                    if (mergeContent != null) mergeContent.visibility = if (wasExpanded) View.GONE else View.VISIBLE
                    mergeToggle.setImageResource(
                        if (wasExpanded) R.drawable.ic_expand_more else R.drawable.ic_expand_less
                    )
                } catch (e: Exception) {
                    Log.e(TAG, "mergeToggle: ${e.message}", e)
                    AppLogger.error(TAG, "mergeToggle: ${e.message}")
                }
            }
        }

        val mergeRv = activity.findViewById<RecyclerView>(R.id.documentsMergeSelectedList)
        if (mergeRv != null) {
            // The adapter gets selectedMergeFiles itself rather than a copy, so removals here and
            // additions in onMergeFilesPicked show up once notified.
            mergeAdapter = MergeFileAdapter(selectedMergeFiles) { idx ->
                try {
                    // Ignores an index that no longer falls within the queue.
                    if (idx in selectedMergeFiles.indices) {
                        selectedMergeFiles.removeAt(idx)
                        // Removing and then notifying with the same index keeps adapter positions
                        // aligned with the list.
                        mergeAdapter?.notifyItemRemoved(idx)
                        updateMergeRunButton()
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "mergeRemoveItem: ${e.message}", e)
                    AppLogger.error(TAG, "mergeRemoveItem: ${e.message}")
                }
            }
            mergeRv.layoutManager = LinearLayoutManager(activity)
            mergeRv.adapter = mergeAdapter
            FttScrollableListDefaults.applyStandardList(mergeRv)
        }

        // Bind expandable height controls for merge list
        val mergeScrollContainer = activity.findViewById<androidx.core.widget.NestedScrollView>(
            R.id.documentsMergeScrollContainer
        )
        val mergeModeToggle = activity.findViewById<Button>(
            R.id.documentsMergeModeToggle
        )
        val mergeHeightControls = activity.findViewById<ViewGroup>(
            R.id.documentsMergeHeightControls
        )
        val mergeHeightLabel = activity.findViewById<TextView>(
            R.id.documentsMergeHeightLabel
        )
        if (mergeScrollContainer != null) {
            // Height mode and controls for the merge list are handed to ExpandableSectionHelper
            // under the key documents_merge_list.
            com.fendalin.captureapp.ui.ExpandableSectionHelper.bind(
                activity,
                "documents_merge_list",
                mergeScrollContainer,
                mergeModeToggle,
                mergeHeightControls,
                mergeHeightLabel
            )
        }

        val addPdfBtn = activity.findViewById<Button>(R.id.documentsMergeAddPdfBtn)
        if (addPdfBtn != null) {
            addPdfBtn.setOnClickListener {
                try {
                    // Only starts the host's picker for PDFs; any chosen files must come back
                    // through onMergeFilePicked or onMergeFilesPicked.
                    onPickMergePdf()
                } catch (ex: Exception) {
                    Log.e(TAG, "documentsMergeAddPdf: ${ex.message}", ex)
                    AppLogger.error(TAG, "documentsMergeAddPdf: ${ex.message}")
                    Toast.makeText(activity, "Cannot open file picker: ${ex.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }

        val addTextBtn = activity.findViewById<Button>(R.id.documentsMergeAddTextBtn)
        if (addTextBtn != null) {
            addTextBtn.setOnClickListener {
                try {
                    onPickMergeText()
                } catch (ex: Exception) {
                    Log.e(TAG, "documentsMergeAddText: ${ex.message}", ex)
                    AppLogger.error(TAG, "documentsMergeAddText: ${ex.message}")
                    Toast.makeText(activity, "Cannot open file picker: ${ex.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }

        val runBtn = activity.findViewById<Button>(R.id.documentsMergeRunBtn)
        if (runBtn != null) {
            runBtn.setOnClickListener {
                try {
                    // Rechecked at click time, independent of whether the button is currently
                    // enabled.
                    if (selectedMergeFiles.size < 2) {
                        Toast.makeText(activity, "Select 2 or more files to merge", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                    // Passes a copy so adding or removing queue entries during the merge does not
                    // change its inputs.
                    mergeFiles(selectedMergeFiles.toList())
                } catch (e: Exception) {
                    Log.e(TAG, "documentsMergeRun: ${e.message}", e)
                    AppLogger.error(TAG, "documentsMergeRun: ${e.message}")
                    host.showCrashScreen(e, "Merge Files")
                }
            }
        }
    }

    // Run is enabled only when two or more files are queued, the same limit the click handler
    // checks.
    internal fun updateMergeRunButton() {
        try {
        val run = host.activity.findViewById<Button>(R.id.documentsMergeRunBtn)
        if (run != null) run.setEnabled(selectedMergeFiles.size >= 2)
    } catch (e: Exception) { Log.e(TAG, "updateMergeRunButton: ${e.message}", e) }
    }

    // Runs one merge in the host lifecycle scope: status text on Main, then the first file's name
    // lookup, the merge on IO and the result or error on Main. The strategy follows only the first
    // file, so a PDF first with text files after is passed to the PDF merge.
    private fun mergeFiles(uris: List<Uri>) {
        val activity = host.activity
        val status = activity.findViewById<TextView>(R.id.documentsMergeStatus)
        host.hostLifecycleScope.launch {
            try {
                withContext(Dispatchers.Main) { showMergeStarted(status) }
                // The display name comes from the content resolver and may differ from the URI
                // path; its extension alone decides the strategy.
                val firstFilename = uriDisplayName(uris.first())
                // Example: "Report.PDF" gives "pdf", while a name with no dot gives an empty
                // string and so the text merge.
                val ext = getExtension(firstFilename).lowercase()
                val outputFile = withContext(Dispatchers.IO) { buildMergedFile(ext, uris) }
                withContext(Dispatchers.Main) { showMergeResult(status, outputFile, activity, ext) }
            } catch (e: Exception) {
                Log.e(TAG, "mergeFiles: ${e.message}", e)
                AppLogger.error(TAG, "mergeFiles: ${e.message}")
                withContext(Dispatchers.Main) { showMergeError(status, e) }
            }
        }
    }

    private fun showMergeStarted(status: TextView?) {
        status?.text = "Merging..."
    }

    /** Picks the merge strategy from the first file's extension. Runs on IO. */
    private fun buildMergedFile(ext: String, uris: List<Uri>): File = when (ext) {
        "pdf" -> mergePdfs(uris)
        "docx" -> mergeDocxFiles(uris)
        else -> mergeTextFiles(uris)
    }

    // Any extension other than pdf, docx included, is shared as text/plain, which matches the
    // plain-text file that mergeDocxFiles writes.
    private fun showMergeResult(status: TextView?, outputFile: File, activity: AppCompatActivity, ext: String) {
        status?.text = "Merged: ${outputFile.name}"
        try {
            val uri = FileProvider.getUriForFile(
                activity, "${activity.packageName}.fileprovider", outputFile
            )
            val share = Intent(Intent.ACTION_SEND).apply {
                type = if (ext == "pdf") "application/pdf" else "text/plain"
                putExtra(Intent.EXTRA_STREAM, uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            activity.startActivity(Intent.createChooser(share, "Share ${outputFile.name}"))
        } catch (e: Exception) {
            Log.w(TAG, "Share merged file: ${e.message}")
        }
    }

    private fun showMergeError(status: TextView?, e: Exception) {
        status?.text = "Merge failed: ${e.message}"
    }

    // Initialises PdfOperationsHelper with the app context before each merge; use closes the
    // output stream whether mergePdfs returns or throws.
    internal fun mergePdfs(uris: List<Uri>): File {
        PdfOperationsHelper.init(host.appContext)
        val outputFile = File(host.appContext.cacheDir, "merged_${System.currentTimeMillis()}.pdf")
        outputFile.outputStream().use { outStream ->
            PdfOperationsHelper.mergePdfs(host.appContext, uris, outStream)
        }
        return outputFile
    }

    // Concatenates each input as UTF-8 text. Example: a.txt then b.txt gives a's text, a blank
    // line, "--- b.txt ---", a blank line, then b's text. A file that fails to read leaves an
    // inline error note so the rest still merge.
    internal fun mergeTextFiles(uris: List<Uri>): File {
        val combined = StringBuilder()
        for (uri in uris) {
            val name = uriDisplayName(uri)
            // The separator is added only once something has been written, so no header precedes
            // the first file, and an empty first file means none precedes the second either.
            if (combined.isNotEmpty()) combined.append("\n\n--- $name ---\n\n")
            try {
                // A null stream adds nothing for that file.
                host.appContext.contentResolver.openInputStream(uri)?.use { inp ->
                    combined.append(inp.reader(Charsets.UTF_8).readText())
                }
            } catch (e: Exception) {
                Log.w(TAG, "mergeTextFiles read $name: ${e.message}")
                combined.append("[Error reading $name: ${e.message}]")
            }
        }
        // Named with the current time in milliseconds inside cacheDir, so each merge normally gets
        // its own file.
        val outputFile = File(host.appContext.cacheDir, "merged_${System.currentTimeMillis()}.txt")
        outputFile.writeText(combined.toString(), Charsets.UTF_8)
        return outputFile
    }

    // Same layout as mergeTextFiles, but each body comes from extractDocxText and the result is
    // written as plain .txt rather than .docx.
    internal fun mergeDocxFiles(uris: List<Uri>): File {
        val combined = StringBuilder()
        for (uri in uris) {
            val name = uriDisplayName(uri)
            if (combined.isNotEmpty()) combined.append("\n\n--- $name ---\n\n")
            try {
                combined.append(extractDocxText(uri))
            } catch (e: Exception) {
                Log.w(TAG, "mergeDocxFiles extract $name: ${e.message}")
                combined.append("[Error reading $name: ${e.message}]")
            }
        }
        val outputFile = File(host.appContext.cacheDir, "merged_${System.currentTimeMillis()}.txt")
        outputFile.writeText(combined.toString(), Charsets.UTF_8)
        return outputFile
    }

    /**
     * Extract plain text from a .docx file by reading `word/document.xml`
     * from the OOXML zip container and collecting the text of its `w:t` elements.
     */
    private fun extractDocxText(uri: Uri): String {
        val sb = StringBuilder()
        // Reads the input as a zip container; a null stream or a container without
        // word/document.xml yields an empty string.
        host.appContext.contentResolver.openInputStream(uri)?.use { inp ->
            ZipInputStream(inp).use { zis ->
                var entry = zis.nextEntry
                while (entry != null) {
                    // Only the main body part is read; other parts of the container are skipped.
                    if (entry.name == "word/document.xml") {
                        // Extract text nodes from XML using DOM
                        val dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance()
                        try {
                            // Rejects any document that declares a DOCTYPE when the parser
                            // supports the feature; otherwise parsing goes on without it.
                            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
                        } catch (_: Exception) {
                            // Feature not supported by this parser
                        }
                        val db = dbf.newDocumentBuilder()
                        // The whole entry is read into memory as one string before parsing.
                        val xml = zis.reader(Charsets.UTF_8).readText()
                        val doc = db.parse(org.xml.sax.InputSource(java.io.StringReader(xml)))
                        val textNodes = doc.getElementsByTagName("w:t")
                        val len = textNodes.length
                        for (i in 0 until len) {
                            val text = textNodes.item(i).textContent
                            // Non-blank runs are joined with a single space each and blank runs
                            // are dropped; the final trim removes the last space.
                            if (text.isNotBlank()) sb.append(text).append(" ")
                        }
                        // Stops at the body part, so the rest of the archive is not read.
                        break
                    }
                    zis.closeEntry()
                    entry = zis.nextEntry
                }
            }
        }
        return sb.toString().trim()
    }

    // Prefers the provider's DISPLAY_NAME, then the URI's last path segment, then the whole URI
    // string. A query error or a missing column falls through to the same fallbacks.
    private fun uriDisplayName(uri: Uri): String {
        try {
            host.appContext.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val idx = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)
                    if (idx >= 0) return cursor.getString(idx) ?: uri.lastPathSegment ?: uri.toString()
                }
            }
        } catch (_: Exception) {}
        return uri.lastPathSegment ?: uri.toString()
    }

    // Returns the text after the last dot, or empty when there is none: "a.b.docx" gives "docx".
    private fun getExtension(filename: String): String =
        filename.substringAfterLast('.', "")

    // ─── Merge File Adapter ────────────────────────────────────────────────

    inner class MergeFileAdapter(
        private val items: List<Uri>,
        private val onRemove: (Int) -> Unit
    ) : RecyclerView.Adapter<MergeFileAdapter.VH>() {

        // Rows are built in code, so the holder keeps direct references to the name text and the
        // remove button.
        inner class VH(val row: LinearLayout, val nameText: TextView, val removeBtn: Button)
            : RecyclerView.ViewHolder(row)

        // Builds a horizontal row where the name takes the remaining width on one ellipsized line
        // and the remove button wraps its text.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val ctx = parent.context
            val row = LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = android.view.Gravity.CENTER_VERTICAL
                layoutParams = RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                setPadding(0, 4, 0, 4)
            }
            val name = TextView(ctx).apply {
                layoutParams = LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f
                )
                textSize = 13f
                maxLines = 1
                ellipsize = android.text.TextUtils.TruncateAt.END
            }
            val del = Button(ctx).apply {
                text = "\u2715"
                textSize = 12f
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                setPadding(16, 4, 16, 4)
            }
            row.addView(name)
            row.addView(del)
            return VH(row, name, del)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            // Looks up the display name with a resolver query on every bind, which runs on the
            // main thread.
            val uri = items[position]
            holder.nameText.text = uriDisplayName(uri)
            // The listener reads the holder's position at click time instead of capturing
            // position, because earlier removals shift the rows after them.
            holder.removeBtn.setOnClickListener {
                try {
                    val pos = holder.bindingAdapterPosition
                    // NO_POSITION means the row is no longer bound to an item, so the click is
                    // ignored.
                    if (pos != RecyclerView.NO_POSITION) onRemove(pos)
                } catch (e: Exception) { Log.e(TAG, "MergeFileAdapter remove: ${e.message}", e) }
            }
        }

        // Size of the shared queue at the moment the RecyclerView asks.
        override fun getItemCount() = items.size
    }
}

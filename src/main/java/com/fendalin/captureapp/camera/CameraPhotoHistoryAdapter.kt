/*
 * Shows a camera tab's photo history as a list with thumbnails, and runs the bulk actions on the
 * photos chosen in selection mode. The list and the selected ids live here. updatePhotos replaces
 * the list and keeps only selections that are still listed. Every selection change goes through
 * toggleSelection, notifySelectionChanged or exitSelectionMode, which redraw all rows and report
 * the count. Thumbnails are decoded on one background thread, cached by path and posted back to
 * the main thread, and the same thread also builds zip files. Delete, share, zip and webhook each
 * read the selection when they run, and delete ends selection mode afterwards.
 */
package com.fendalin.captureapp.camera

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.LruCache
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.databinding.ItemCameraPhotoHistoryBinding
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Photo history list of a camera tab. A tap opens the photo; a long press starts selection mode,
 * in which taps toggle rows and the bulk actions work on the selected photos. Every selection
 * change is reported with the selected count (0 when selection mode ends).
 */
class CameraPhotoHistoryAdapter(
    private val context: Context,
    private val onPhotoClick: (CameraPhotoHistoryEntry) -> Unit,
    private val onSelectionChange: (Int) -> Unit
) : RecyclerView.Adapter<CameraPhotoHistoryAdapter.ViewHolder>() {

    companion object {
        private const val TAG = "CameraPhotoHistoryAdapter"
        /**
         * Edge size requested from PhotoPreviewDialog.decodePreview for each thumbnail.
         */
        private const val THUMB_EDGE = 320

        /**
         * Writes the files into one zip, each at the top level. Repeated names get a numeric
         * suffix ("a.jpg", "a_2.jpg"). Returns the number of files written; missing files are
         * left out.
         */
        fun zipFiles(files: List<File>, out: File): Int {
            var written = 0
            // Names already placed in the zip; add returns false on a repeat, which drives the
            // rename loop below.
            val used = mutableSetOf<String>()
            ZipOutputStream(out.outputStream().buffered()).use { zip ->
                for (file in files) {
                    // Skipped files are not counted, so the return value can be below files.size.
                    if (!file.isFile) continue
                    var name = file.name
                    var n = 2
                    // Example: files a.jpg, a.jpg and a_2.jpg, in that order, are stored as a.jpg,
                    // a_2.jpg and then a_2_2.jpg, because the third name is already taken and is
                    // suffixed from its own base name.
                    while (!used.add(name)) {
                        name = "${file.nameWithoutExtension}_$n" + (if (file.extension.isNotEmpty()) ".${file.extension}" else "")
                        n++
                    }
                    zip.putNextEntry(ZipEntry(name))
                    file.inputStream().use { it.copyTo(zip) }
                    zip.closeEntry()
                    written++
                }
            }
            return written
        }
    }

    private val photos = mutableListOf<CameraPhotoHistoryEntry>()
    /**
     * A linked set keeps the order in which ids were chosen, but getSelectedEntries returns them
     * in list order instead.
     */
    private val selectedIds = linkedSetOf<String>()
    /**
     * Holds up to 40 thumbnails keyed by file path; it is read and written only on the main
     * thread.
     */
    private val thumbCache = LruCache<String, Bitmap>(40)
    /**
     * One background thread shared by thumbnail decoding and zip building, so a zip starts only
     * after any queued decodes finish.
     */
    private val thumbExecutor = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    /**
     * Set by a long press or selectAll and cleared only by exitSelectionMode; row taps and
     * checkbox visibility depend on it.
     */
    var isSelectionMode: Boolean = false
        private set

    class ViewHolder(val binding: ItemCameraPhotoHistoryBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemCameraPhotoHistoryBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount(): Int = photos.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val entry = photos.getOrNull(position) ?: return
            val photo = entry.photo
            val b = holder.binding
            b.photoTimestamp.text = timeFormat.format(Date(entry.timestampMillis))
            // distinct drops a repeated value, so a label equal to the device name is shown once.
            b.photoSource.text = listOfNotNull(photo.displayLabel, photo.deviceName, photo.cameraSource)
                .distinct().joinToString(" · ")
            // Size appears only when it is positive; the address is preferred, with coordinates to
            // five decimals used only when both are present and there is no address.
            b.photoMetadata.text = listOfNotNull(photo.resolution, formatSize(photo.fileSize).takeIf { photo.fileSize > 0 },
                photo.locationAddress ?: if (photo.latitude != null && photo.longitude != null)
                    String.format(Locale.US, "%.5f, %.5f", photo.latitude, photo.longitude) else null
            ).joinToString(" · ")

            // Clears the listener left by this recycled row's previous binding, so setting
            // isChecked below cannot toggle the earlier photo.
            b.selectionCheckbox.setOnCheckedChangeListener(null)
            b.selectionCheckbox.visibility = if (isSelectionMode) View.VISIBLE else View.GONE
            b.selectionCheckbox.isChecked = entry.id in selectedIds
            // Toggles only when the box disagrees with the set, so a state already applied by a
            // row tap is not flipped a second time.
            b.selectionCheckbox.setOnCheckedChangeListener { _, checked ->
                if (checked != (entry.id in selectedIds)) toggleSelection(entry.id)
            }

            holder.itemView.setOnClickListener {
                if (isSelectionMode) toggleSelection(entry.id) else onPhotoClick(entry)
            }
            // The first long press enters selection mode with this row selected, and later ones
            // toggle like a tap; returning true consumes the press so no click follows.
            holder.itemView.setOnLongClickListener {
                if (!isSelectionMode) {
                    isSelectionMode = true
                    selectedIds.add(entry.id)
                    notifySelectionChanged()
                } else {
                    toggleSelection(entry.id)
                }
                true
            }
            bindThumbnail(b, photo.photoPath)
        } catch (e: Exception) {
            Log.e(TAG, "onBindViewHolder: ${e.message}", e)
            AppLogger.error(TAG, "onBindViewHolder: ${e.message}")
        }
    }

    /**
     * Replaces the list. Selected photos that are still listed stay selected.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updatePhotos(list: List<CameraPhotoHistoryEntry>) {
        photos.clear()
        photos.addAll(list)
        val before = selectedIds.size
        // Drops ids that are no longer listed; for example, three selected with one still listed
        // leaves one, and the count 1 is reported below.
        selectedIds.retainAll(list.map { it.id }.toSet())
        notifyDataSetChanged()
        // If nothing survives, exitSelectionMode reports 0; otherwise the count is reported only
        // when it changed.
        if (isSelectionMode && selectedIds.isEmpty()) {
            exitSelectionMode()
        } else if (before != selectedIds.size) {
            onSelectionChange(selectedIds.size)
        }
    }

    fun selectAll() {
        // An empty list does not enter selection mode.
        if (photos.isEmpty()) return
        isSelectionMode = true
        photos.forEach { selectedIds.add(it.id) }
        notifySelectionChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun exitSelectionMode() {
        isSelectionMode = false
        selectedIds.clear()
        notifyDataSetChanged()
        onSelectionChange(0)
    }

    /** The selected photos in list order. */
    fun getSelectedEntries(): List<CameraPhotoHistoryEntry> = photos.filter { it.id in selectedIds }

    fun bulkDeletePhotos() {
        val selected = getSelectedEntries()
        if (selected.isEmpty()) {
            toast("No photos selected")
            return
        }
        try {
            // The dialog only confirms; deleteSelected reads the selection again when Delete is
            // pressed.
            AlertDialog.Builder(context)
                .setTitle("Delete photos")
                .setMessage("Delete ${selected.size} photo(s)? The files are removed from the device.")
                .setPositiveButton("Delete") { _, _ -> deleteSelected() }
                .setNegativeButton("Cancel", null)
                .show()
        } catch (e: Exception) {
            AppLogger.error(TAG, "bulkDeletePhotos: ${e.message}")
        }
    }

    /**
     * Deletes the selected photos' files and history entries, then ends selection mode. Returns
     * how many entries were removed from the history.
     */
    fun deleteSelected(): Int {
        val selected = getSelectedEntries()
        val repo = CameraPhotoHistoryRepository.getInstance(context)
        val cameraPrefs = CameraPreferences(context)
        var removed = 0
        for (entry in selected) {
            // Each entry is handled on its own, so one failure is logged and the rest are still
            // deleted.
            try {
                val file = File(entry.photo.photoPath)
                // A file that is already gone does not stop its saved path and history entry from
                // being removed.
                if (file.exists() && !file.delete()) Log.w(TAG, "Could not delete ${file.absolutePath}")
                cameraPrefs.removeCapturedPath(entry.photo.photoPath)
                // Counts only entries the repository reports as removed, so the toast can show
                // fewer than were selected.
                if (repo.remove(entry.id)) removed++
            } catch (e: Exception) {
                AppLogger.error(TAG, "delete ${entry.id}: ${e.message}")
            }
        }
        // Must run before exitSelectionMode, which clears the selectedIds this filter reads.
        photos.removeAll { it.id in selectedIds }
        exitSelectionMode()
        toast("Deleted $removed photo(s)")
        AppLogger.info(TAG, "Bulk deleted $removed photo(s)")
        return removed
    }

    fun bulkSharePhotos() {
        val files = selectedFiles() ?: return
        try {
            // getUriForFile throws when the file lies outside the provider's configured paths; the
            // catch turns that into a toast.
            val uris = ArrayList<Uri>(files.map { uriFor(it) })
            val intent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
                type = "image/jpeg"
                putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            context.startActivity(Intent.createChooser(intent, "Share ${files.size} photo(s)"))
        } catch (e: Exception) {
            AppLogger.error(TAG, "bulkSharePhotos: ${e.message}")
            toast("Share failed: ${e.message}")
        }
    }

    fun bulkZipPhotos() {
        val files = selectedFiles() ?: return
        toast("Zipping ${files.size} photo(s)…")
        // Built on the background thread; the chooser is started back on the main thread through
        // the post.
        thumbExecutor.execute {
            try {
                val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
                val zip = File(context.cacheDir, "FTT_photos_$stamp.zip")
                val count = zipFiles(files, zip)
                mainHandler.post {
                    try {
                        val intent = Intent(Intent.ACTION_SEND).apply {
                            type = "application/zip"
                            putExtra(Intent.EXTRA_STREAM, uriFor(zip))
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }
                        context.startActivity(Intent.createChooser(intent, "Share zip ($count photos)"))
                    } catch (e: Exception) {
                        AppLogger.error(TAG, "bulkZipPhotos share: ${e.message}")
                        toast("Zip share failed: ${e.message}")
                    }
                }
            } catch (e: Exception) {
                AppLogger.error(TAG, "bulkZipPhotos: ${e.message}")
                // This catch runs on the background thread, so the toast is posted to the main
                // thread.
                mainHandler.post { toast("Zip failed: ${e.message}") }
            }
        }
    }

    fun bulkSendWebhook() {
        val files = selectedFiles() ?: return
        val options = CameraOptionsPreferences(context)
        // Checked before anything is sent; the send itself runs in the background and shows its
        // own toast.
        if (options.webhookUrl.isBlank()) {
            toast("Set a webhook URL in the Webhook tab first")
            return
        }
        toast("Sending ${files.size} photo(s)…")
        CameraWebhookSender.sendAsync(context, options.webhookUrl, options.webhookType, files,
            "FTT photos (${files.size})")
    }

    private fun selectedFiles(): List<File>? {
        // Keeps only selected entries whose file exists, so a selection made up only of missing
        // files also gives "No photos selected" and null.
        val files = getSelectedEntries().map { File(it.photo.photoPath) }.filter { it.isFile }
        if (files.isEmpty()) {
            toast("No photos selected")
            return null
        }
        return files
    }

    private fun uriFor(file: File): Uri =
        FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)

    private fun toggleSelection(id: String) {
        // remove returns false when the id was absent, and the id is then added, so one call flips
        // its state.
        if (!selectedIds.remove(id)) selectedIds.add(id)
        // Deselecting the last photo ends selection mode, which reports 0.
        if (selectedIds.isEmpty()) exitSelectionMode() else notifySelectionChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun notifySelectionChanged() {
        // Redraws every row, since the checkbox visibility and state of any row may have changed.
        notifyDataSetChanged()
        onSelectionChange(selectedIds.size)
    }

    private fun bindThumbnail(b: ItemCameraPhotoHistoryBinding, path: String) {
        // Tags the view with the path it now shows, so a late decode for an earlier path is not
        // drawn into a reused row.
        b.photoThumbnail.tag = path
        val cached = thumbCache.get(path)
        if (cached != null) {
            b.photoThumbnail.setImageBitmap(cached)
            return
        }
        // Placeholder until the decode finishes; it stays when the decoder returns null.
        b.photoThumbnail.setImageResource(android.R.drawable.ic_menu_camera)
        thumbExecutor.execute {
            val bmp = PhotoPreviewDialog.decodePreview(path, THUMB_EDGE) ?: return@execute
            mainHandler.post {
                // Cached even when the row has moved on, so the photo shows at once when it is
                // bound again.
                thumbCache.put(path, bmp)
                // The holder may have been rebound to another photo meanwhile.
                if (b.photoThumbnail.tag == path) b.photoThumbnail.setImageBitmap(bmp)
            }
        }
    }

    /**
     * Whole units below 1 MB and one decimal above: 1536 gives "1 KB", 1572864 gives "1.5 MB".
     */
    private fun formatSize(bytes: Long): String = when {
        bytes < 1024 -> "$bytes B"
        bytes < 1024 * 1024 -> "${bytes / 1024} KB"
        else -> String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024.0))
    }

    /**
     * Toast failures are ignored, so a message never stops the action that raised it.
     */
    private fun toast(msg: String) {
        try { Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() } catch (_: Exception) {}
    }
}

/*
 * Shows a list of documents as RecyclerView rows, each with a name, a size and date line, a
 * thumbnail, and open, share and delete buttons. setItems replaces the whole list and redraws it.
 * onBindViewHolder fills a row and, for PDFs and images, starts a thumbnail load in the caller's
 * coroutine scope. A load writes its bitmap on the main thread only if the ImageView's tag still
 * holds the URI it started with, because rows are recycled. Share and delete go to the caller's
 * lambdas, and open starts DocumentViewerActivity.
 */
package com.fendalin.captureapp.documents

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fendalin.captureapp.R
import com.fendalin.captureapp.console.AppLogger
import com.fendalin.captureapp.ui.documents.DocumentViewerActivity

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DocumentListAdapter(
    private val context: Context,
    private val onShare: (DocumentItem) -> Unit,
    private val onDelete: (DocumentItem) -> Unit,
    private val coroutineScope: CoroutineScope
) : RecyclerView.Adapter<DocumentListAdapter.ViewHolder>() {

    /**
     * Replaced whole by setItems and never changed in place.
     */
    private var items: List<DocumentItem> = emptyList()

    fun setItems(newItems: List<DocumentItem>) {
        items = newItems
        // Every change redraws all rows, with no diffing.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        try {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_document, parent, false)
            return ViewHolder(v)
        } catch (e: Exception) {
            Log.e("DocumentListAdapter", "onCreateViewHolder: ${e.message}", e)
            AppLogger.error("Documents", "onCreateViewHolder: ${e.message}")
            // Rethrown after logging because the adapter has no holder it could return instead.
            throw e
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // A position outside the list leaves the row as it was last bound.
            val item = items.getOrNull(position) ?: return

            holder.nameText.text = item.name

            // A zero or negative size or date is left out, so size 2048 with no date shows "2 KB"
            // with no separator.
            val sizeStr = if (item.size > 0) formatSize(item.size) else ""
            val dateStr = if (item.modifiedDate > 0) {
                SimpleDateFormat("d MMM yyyy HH:mm", Locale.getDefault()).format(Date(item.modifiedDate))
            } else ""
            holder.metaText.text = listOf(sizeStr, dateStr).filter { it.isNotEmpty() }.joinToString(" · ")

            // The placeholder and tag are set before any load starts. A recycled row then stops
            // showing the previous item's picture, and the loaders can drop results meant for an
            // earlier item.
            holder.thumbnail.setImageResource(android.R.drawable.ic_menu_edit)
            holder.thumbnail.tag = item.uri

            // A ".pdf" name counts as a PDF even when mimeType is null or different. Other types
            // keep the placeholder.
            if (item.mimeType == "application/pdf" || item.name.endsWith(".pdf", ignoreCase = true)) {
                loadPdfThumbnail(item.uri, holder.thumbnail)
            } else if (item.mimeType?.startsWith("image/") == true) {
                loadImageThumbnail(item.uri, holder.thumbnail)
            }

            holder.openBtn.setOnClickListener {
                try {
                    val intent = Intent(context, DocumentViewerActivity::class.java).apply {
                        putExtra("document_uri", item.uri.toString())
                        putExtra("document_mime_type", item.mimeType ?: "*/*")
                        putExtra("document_name", item.name)
                        // Needed because the context passed in need not be an Activity.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    context.startActivity(intent)
                } catch (e: Exception) {
                    Log.e("DocumentListAdapter", "openBtn: ${e.message}", e)
                }
            }

            // Each listener captures the item from this bind, and the next bind replaces it.
            holder.shareBtn.setOnClickListener { onShare(item) }
            holder.deleteBtn.setOnClickListener { onDelete(item) }
        } catch (e: Exception) {
            Log.e("DocumentListAdapter", "onBindViewHolder: ${e.message}", e)
            AppLogger.error("Documents", "onBindViewHolder: ${e.message}")
        }
    }

    override fun getItemCount(): Int = items.size

    private fun loadPdfThumbnail(uri: Uri, imageView: ImageView) {
        coroutineScope.launch(Dispatchers.Default) {
            try {
                // With no descriptor, the row keeps its placeholder.
                val pfd = context.contentResolver.openFileDescriptor(uri, "r") ?: return@launch
                val bmp = try {
                    val renderer = PdfRenderer(pfd)
                    try {
                        val page = renderer.openPage(0)
                        try {
                            val w = 80
                            // The width is fixed at 80 px and the height keeps the page's ratio,
                            // so a 612×792 page gives 80*792/612 = 103. coerceAtLeast(1) avoids
                            // dividing by zero.
                            val h = (page.height * w) / page.width.coerceAtLeast(1)
                            val b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                            page.render(b, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                            b
                        } finally {
                            page.close()
                        }
                    } finally {
                        renderer.close()
                    }
                } finally {
                    pfd.close()
                }
                // Skipped if the row has since been bound to another URI.
                withContext(Dispatchers.Main) { if (imageView.tag == uri) imageView.setImageBitmap(bmp) }
            } catch (e: Exception) {
                Log.w("DocumentListAdapter", "loadPdfThumbnail: ${e.message}")
            }
        }
    }

    private fun loadImageThumbnail(uri: Uri, imageView: ImageView) {
        coroutineScope.launch(Dispatchers.IO) {
            try {
                val bmp = context.contentResolver.openInputStream(uri)?.use { stream ->
                    val opts = BitmapFactory.Options().apply { inSampleSize = 8 }
                    BitmapFactory.decodeStream(stream, null, opts)
                }
                if (bmp != null) withContext(Dispatchers.Main) { if (imageView.tag == uri) imageView.setImageBitmap(bmp) }
            } catch (e: Exception) {
                Log.w("DocumentListAdapter", "loadImageThumbnail: ${e.message}")
            }
        }
    }

    /**
     * Kilobytes use integer division, so 1536 gives "1 KB". 5242880 gives "5.0 MB", and Locale.US
     * keeps the dot as the decimal mark.
     */
    private fun formatSize(bytes: Long): String = when {
        bytes < 1024 -> "$bytes B"
        bytes < 1024 * 1024 -> "${bytes / 1024} KB"
        else -> "%.1f MB".format(Locale.US, bytes / (1024.0 * 1024.0))
    }

    /**
     * Looks up the row's views once per holder. A missing id throws here, inside
     * onCreateViewHolder, where it is logged and rethrown.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameText: TextView = itemView.findViewById(R.id.itemDocumentName)!!
        val metaText: TextView = itemView.findViewById(R.id.itemDocumentMeta)!!
        val thumbnail: ImageView = itemView.findViewById(R.id.itemDocumentThumbnail)!!
        val openBtn: Button = itemView.findViewById(R.id.itemDocumentOpenBtn)!!
        val shareBtn: Button = itemView.findViewById(R.id.itemDocumentShareBtn)!!
        val deleteBtn: ImageButton = itemView.findViewById(R.id.itemDocumentDeleteBtn)!!
    }
}

package com.fendalin.captureapp.ui.documents

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import android.util.Log
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.multipdf.PDFMergerUtility
import com.tom_roush.pdfbox.pdmodel.PDDocument
import java.io.InputStream
import java.io.OutputStream

object PdfOperationsHelper {

    private const val TAG = "PdfOperationsHelper"

    /** Initializes PDFBox resources with the application context. */
    fun init(context: Context) {
        // Init errors are only logged, so this call never throws.
        try {
            PDFBoxResourceLoader.init(context.applicationContext)
        } catch (e: Exception) {
            Log.e(TAG, "init: ${e.message}", e)
        }
    }

    /**
     * Merge multiple PDF files into one, writing to the given output stream.
     * @param context Android context for reading URIs
     * @param uris List of PDF file URIs
     * @param outputStream Destination stream
     */
    fun mergePdfs(context: Context, uris: List<Uri>, outputStream: OutputStream) {
        val sources = mutableListOf<InputStream>()
        try {
            val merger = PDFMergerUtility()
            uris.forEach { uri ->
                try {
                    // A URI that cannot be opened, or that yields a null stream, is left out. The
                    // merge goes on with the remaining sources, so one bad input never aborts the
                    // whole merge.
                    context.contentResolver.openInputStream(uri)?.let { stream ->
                        sources.add(stream)
                        merger.addSource(stream)
                    }
                } catch (e: Exception) {
                    Log.w(TAG, "mergePdfs skipping $uri: ${e.message}")
                }
            }
            merger.destinationStream = outputStream
            merger.mergeDocuments(null) // null = use default memory setting
            Log.i(TAG, "mergePdfs: merged ${uris.size} PDFs")
        } catch (e: Exception) {
            Log.e(TAG, "mergePdfs: ${e.message}", e)
            // Failures in the merge itself are rethrown, unlike per-source failures.
            throw e
        } finally {
            sources.forEach { source ->
                try {
                    source.close()
                } catch (_: Exception) {}
            }
        }
    }

    /**
     * Split a PDF into individual single-page PDFs.
     * Each page is written into the output directory.
     * @param context Android context
     * @param sourceUri Source PDF URI
     * @param outputTreeUri SAF directory tree URI to write individual pages
     * @return List of output file URIs
     */
    fun splitPdf(context: Context, sourceUri: Uri, outputTreeUri: Uri): List<Uri> {
        val results = mutableListOf<Uri>()
        var document: PDDocument? = null
        var inputStream: InputStream? = null
        try {
            inputStream = context.contentResolver.openInputStream(sourceUri)
                ?: throw Exception("Cannot open source PDF")
            // Pages taken from this document are added to the single-page documents, so it stays
            // open until every page has been saved. It is closed only in the finally block.
            document = PDDocument.load(inputStream)
            val pageCount = document.numberOfPages
            Log.i(TAG, "splitPdf: $pageCount pages")

            for (i in 0 until pageCount) {
                val singlePageDoc = PDDocument()
                try {
                    singlePageDoc.addPage(document.getPage(i))

                    // Zero-padded, 1-based names keep the pages in order when sorted by name.
                    // Index 0 becomes "page_0001.pdf" and index 11 becomes "page_0012.pdf".
                    val pageFileName = "page_${String.format("%04d", i + 1)}.pdf"
                    val pageUri = DocumentsContract.createDocument(
                        context.contentResolver,
                        outputTreeUri,
                        "application/pdf",
                        pageFileName
                    )
                    if (pageUri != null) {
                        context.contentResolver.openOutputStream(pageUri)?.use { out ->
                            singlePageDoc.save(out)
                        }
                        // Only pages whose output document was created are returned, so the list
                        // can be shorter than the page count.
                        results.add(pageUri)
                    } else {
                        Log.w(TAG, "splitPdf: failed to create output for page ${i + 1}")
                    }
                } catch (e: Exception) {
                    // A failing page is logged and skipped, and later pages are still written.
                    Log.w(TAG, "splitPdf page ${i + 1}: ${e.message}")
                } finally {
                    try {
                        singlePageDoc.close()
                    } catch (_: Exception) {}
                }
            }
            return results
        } catch (e: Exception) {
            Log.e(TAG, "splitPdf: ${e.message}", e)
            // Errors in opening or parsing the source reach the caller, unlike per-page errors.
            throw e
        } finally {
            try {
                document?.close()
            } catch (_: Exception) {}
            try {
                inputStream?.close()
            } catch (_: Exception) {}
        }
    }

    /**
     * Get the page count of a PDF file.
     * @param context Android context
     * @param uri PDF file URI
     * @return Number of pages, or -1 on error
     */
    fun getPageCount(context: Context, uri: Uri): Int {
        // -1 covers both a null stream and any load failure. 0 still means a readable document
        // with no pages.
        return try {
            context.contentResolver.openInputStream(uri)?.use { stream ->
                PDDocument.load(stream).use { doc ->
                    doc.numberOfPages
                }
            } ?: -1
        } catch (e: Exception) {
            Log.e(TAG, "getPageCount: ${e.message}", e)
            -1
        }
    }
}

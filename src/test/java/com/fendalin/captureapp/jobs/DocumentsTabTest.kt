/*
 * Drives MainActivity's Documents tab end to end through the StorageTabSupport helpers: setup
 * writes a Documents/Site folder of text, CSV, PDF and zip files on Robolectric's external
 * storage, installs FolderDocumentsProvider over that storage, then starts the app with the
 * documents tab open. Each test taps a button with click, answers the picker the tap started with
 * pick or pickMany, and checks rows, toasts, started intents and the files written under
 * Download/FTT or the app's cache. Listing, merging, zipping and unzipping finish after the tap,
 * so results are awaited with waitFor or waitForToast rather than read at once. Started activities
 * sit in a queue, so every chooser a step opens is taken off with chosen() before a later step
 * reads the next start.
 */
package com.fendalin.captureapp.jobs

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fendalin.captureapp.MainActivity
import com.fendalin.captureapp.R
import com.fendalin.captureapp.jobs.FolderDocumentsProvider.Companion.documentUri
import com.fendalin.captureapp.jobs.FolderDocumentsProvider.Companion.treeUri
import com.fendalin.captureapp.jobs.StorageTabSupport.idle
import com.fendalin.captureapp.jobs.StorageTabSupport.layout
import com.fendalin.captureapp.jobs.StorageTabSupport.waitFor
import com.fendalin.captureapp.jobs.StorageTabSupport.waitForToast
import com.fendalin.captureapp.ui.documents.DocumentViewerActivity
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Documents tab: the folder the user picks is a real folder on Robolectric's storage,
 * served to the app through the storage documents provider (SAF); the pickers MainActivity hands
 * the tab answer the way the system's pickers do. Creating, merging, zipping and unzipping write
 * real files.
 */
@RunWith(RobolectricTestRunner::class)
class DocumentsTabTest {

    private lateinit var ma: MainActivity
    private lateinit var tab: View
    private lateinit var storage: File
    private lateinit var site: File
    /**
     * Document URIs for picks and shares are all built from this tree with documentUri and a path
     * that starts with Documents/Site.
     */
    private val tree: Uri get() = treeUri("Documents/Site")
    /**
     * Created documents, zips and unzip folders are all looked up here, as the Created, Zipped to
     * and Unzipped to toasts point into it.
     */
    private val ftt: File get() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "FTT")

    /**
     * Writes blank pages only; the merge test relies on the counts, cover.pdf with 1 plus
     * floor.pdf with 2 giving 3 merged pages.
     */
    private fun pdf(file: File, pages: Int) {
        PDDocument().use { doc -> repeat(pages) { doc.addPage(PDPage()) }; doc.save(file) }
    }

    /**
     * Entry names keep their slashes, so inner/b.txt is expected back as a nested file after
     * unzipping.
     */
    private fun zip(file: File, entries: Map<String, String>) {
        ZipOutputStream(file.outputStream()).use { z ->
            entries.forEach { (name, text) -> z.putNextEntry(ZipEntry(name)); z.write(text.toByteArray()); z.closeEntry() }
        }
    }

    /** A minimal .docx: its body text in word/document.xml's w:t runs. */
    private fun docx(file: File, vararg runs: String) = zip(file, mapOf(
        "[Content_Types].xml" to "<Types/>",
        "word/document.xml" to "<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body><w:p>" +
            runs.joinToString("") { "<w:r><w:t>$it</w:t></w:r>" } + "</w:p></w:body></w:document>"
    ))

    /**
     * On a device the public Download folder lies on external storage; Robolectric keeps the two
     * in separate temporary folders, so the public one is linked to its place on external storage.
     */
    private fun publicFoldersOnExternalStorage() {
        val download = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
        // Passing null returns the folder that holds the public folders, so the link is made as
        // its Download child.
        val publicRoot = Environment.getExternalStoragePublicDirectory(null)
        java.nio.file.Files.createSymbolicLink(File(publicRoot, Environment.DIRECTORY_DOWNLOADS).toPath(), download.toPath())
    }

    @Before
    fun folderOnTheDevice() {
        FileProviderRoots.reset()
        publicFoldersOnExternalStorage()
        // pdfbox-android needs its resource loader set up with a context before the PDDocument
        // calls in pdf() below.
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication())
        storage = Environment.getExternalStorageDirectory()
        site = File(storage, "Documents/Site").apply { mkdirs() }
        File(site, "plans").mkdirs()
        File(site, "report.txt").writeText("Rack 4: patched")
        File(site, "notes.csv").writeText("port,vlan\n1,10")
        pdf(File(site, "plans/floor.pdf"), 2)
        pdf(File(site, "cover.pdf"), 1)
        zip(File(site, "photos.zip"), mapOf("a.txt" to "A", "inner/b.txt" to "B"))
        // Newest first in the list.
        listOf("plans/floor.pdf", "cover.pdf", "photos.zip", "notes.csv", "report.txt").forEachIndexed { i, name ->
            File(site, name).setLastModified(1_700_000_000_000L + i * 60_000L)
        }
        // Installed only after the files and their timestamps are in place; the provider serves
        // this storage root.
        FolderDocumentsProvider.install(storage)
        ma = StorageTabSupport.start()
        // The tab's view is kept, and every findViewById in the tests looks inside it.
        tab = StorageTabSupport.tapTab(ma, "documentsTab")
    }

    /**
     * The idle lets work the tap posted to the main looper run before the caller asserts.
     */
    private fun click(id: Int) { tab.findViewById<View>(id).performClick(); idle() }

    /** Answers the picker the last tap started, as the system's picker does. */
    private fun pick(expectAction: String, data: Intent) {
        // Each call takes the oldest start-for-result off the shadow's queue, so one pick answers
        // exactly one tap; the result goes back to the activity with RESULT_OK.
        val started = shadowOf(ma).nextStartedActivityForResult
        assertNotNull("a picker was started", started)
        assertEquals(expectAction, started.intent.action)
        shadowOf(ma).receiveResult(started.intent, Activity.RESULT_OK, data)
        idle()
    }

    /**
     * The first URI seeds the ClipData and the rest are added as items, as a multi-select picker
     * returns them; an empty argument list throws in first().
     */
    private fun pickMany(vararg uris: Uri) = pick(Intent.ACTION_OPEN_DOCUMENT, Intent().apply {
        clipData = ClipData.newRawUri("", uris.first()).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
    })

    private fun addFolder() {
        click(R.id.documentsPickFolderBtn)
        pick(Intent.ACTION_OPEN_DOCUMENT_TREE, Intent().setData(tree))
    }

    /**
     * Idle and layout first so the RecyclerView has bound its rows; only the attached children are
     * returned.
     */
    private fun rows(list: Int): List<View> {
        idle(); layout(ma)
        val rv = tab.findViewById<RecyclerView>(list)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun docNames() = rows(R.id.documentsRecyclerView).map { it.findViewById<TextView>(R.id.itemDocumentName).text.toString() }

    /**
     * single fails the test when the name matches no row or several.
     */
    private fun docRow(name: String) = rows(R.id.documentsRecyclerView).single { it.findViewById<TextView>(R.id.itemDocumentName).text.toString() == name }

    /** The chooser the app started, and the intent it offers. */
    private fun chosen(): Intent {
        // Takes the next started activity off the queue, which is why callers consume each chooser
        // even when they ignore it.
        val chooser = shadowOf(ma).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    @Test
    fun addAFolder_listItsDocuments_openShareAndDelete() {
        addFolder()
        assertEquals("Folder added", StorageTabSupport.lastToast())
        val folderRow = rows(R.id.documentsRootFoldersList).single()
        assertEquals("Documents/Site", folderRow.findViewById<TextView>(R.id.folder_name).text.toString())
        // The list loads after the folder is added, so the test waits for all five files before
        // checking their order.
        waitFor("documents listed") { docNames().size == 5 }
        // Newest first, subfolders included.
        assertEquals(listOf("report.txt", "notes.csv", "photos.zip", "cover.pdf", "floor.pdf"), docNames())
        // The size is the byte count of Rack 4: patched, which is 15 characters.
        assertTrue(docRow("report.txt").findViewById<TextView>(R.id.itemDocumentMeta).text.startsWith("15 B · "))

        // Open shows the text in the document viewer.
        docRow("report.txt").findViewById<Button>(R.id.itemDocumentOpenBtn).performClick()
        val open = shadowOf(ma).nextStartedActivity
        assertEquals(DocumentViewerActivity::class.java.name, open.component!!.className)
        // The viewer is built from the very intent the app started, so it sees the same extras.
        val viewer = Robolectric.buildActivity(DocumentViewerActivity::class.java, open).setup().get()
        waitFor("text shown") { viewer.findViewById<TextView>(R.id.document_text_view).text.toString() == "Rack 4: patched" }

        docRow("notes.csv").findViewById<Button>(R.id.itemDocumentShareBtn).performClick()
        val share = chosen()
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/csv", share.type)
        // The share stream is the provider's document URI for the file, not a file path.
        assertEquals(documentUri(tree, "Documents/Site/notes.csv"), share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))

        docRow("notes.csv").findViewById<ImageButton>(R.id.itemDocumentDeleteBtn).performClick()
        assertEquals("Deleted: notes.csv", StorageTabSupport.lastToast())
        // Deletion goes through to the real file on storage, then the list drops to four once it
        // reloads.
        assertFalse(File(site, "notes.csv").exists())
        waitFor("list without the deleted file") { docNames().size == 4 }

        // Removing the folder empties the list; it stays gone after a restart.
        folderRow.findViewById<View>(R.id.folder_remove_btn).performClick()
        waitFor("list emptied") { docNames().isEmpty() }
        assertTrue(rows(R.id.documentsRootFoldersList).isEmpty())
    }

    @Test
    fun createTxtCsvAndPdfAndShare_thenMergePdfsTextAndDocx() {
        tab.findViewById<EditText>(R.id.documentsCreateFilenameInput).setText("patch list")
        tab.findViewById<EditText>(R.id.documentsCreateContentInput).setText("port,vlan\n2,20")
        click(R.id.documentsCreateCsvBtn)
        assertEquals("Created: ${File(ftt, "patch list.csv").absolutePath}", StorageTabSupport.lastToast())
        assertEquals("port,vlan\n2,20", File(ftt, "patch list.csv").readText())
        val csvShare = chosen()
        assertEquals("text/plain", csvShare.type)
        val shared = csvShare.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // Reading the shared URI back through the content resolver shows it resolves to the file
        // just written.
        assertEquals("port,vlan\n2,20", ma.contentResolver.openInputStream(shared)!!.reader().readText())

        // An empty name falls back to ftt_document.
        tab.findViewById<EditText>(R.id.documentsCreateFilenameInput).setText("  ")
        // The whitespace-only name falls back to ftt_document; the chooser it opens is consumed so
        // the crash screen below is the next start read.
        click(R.id.documentsCreateTxtBtn)
        assertTrue(File(ftt, "ftt_document.txt").exists())
        chosen()

        click(R.id.documentsCreatePdfBtn)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Collects the dialog's text fields in view order; the first gets the title and the second
        // the body.
        val fields = editTexts(dialog.window!!.decorView)
        fields[0].setText("handover")
        fields[1].setText("Site handed over to the client.")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        // android.graphics.pdf.PdfDocument has no native side under Robolectric: the code's own
        // failure path shows (its toast and the crash screen). On a device the page is written.
        assertEquals("PDF creation failed: document is closed!", StorageTabSupport.lastToast())
        val crash = shadowOf(ma).nextStartedActivity
        assertEquals(com.fendalin.captureapp.CrashDisplayActivity::class.java.name, crash.component!!.className)
        assertEquals("Create PDF: document is closed!", crash.getStringExtra("error_message"))

        // Merge two PDFs picked through the file picker (pdfbox-android).
        val status = tab.findViewById<TextView>(R.id.documentsMergeStatus)
        click(R.id.documentsMergeAddPdfBtn)
        pickMany(documentUri(tree, "Documents/Site/cover.pdf"), documentUri(tree, "Documents/Site/plans/floor.pdf"))
        assertEquals(listOf("cover.pdf", "floor.pdf"), mergeRows().map { it.first })
        assertTrue(tab.findViewById<Button>(R.id.documentsMergeRunBtn).isEnabled)
        click(R.id.documentsMergeRunBtn)
        waitFor("PDF merge") { status.text.startsWith("Merged: ") }
        // The status names a file under the cache directory, read back here with pdfbox for its
        // page count.
        val mergedPdf = File(ma.cacheDir, status.text.removePrefix("Merged: ").toString())
        assertEquals(3, PDDocument.load(mergedPdf).use { it.numberOfPages })
        assertEquals("application/pdf", chosen().type)

        // The queue stays; its ✕ buttons empty it before a text merge.
        mergeRows().first().second.performClick(); idle()
        // Two taps on the first row empty the two-file queue, after which the run button is
        // disabled.
        mergeRows().first().second.performClick(); idle()
        assertFalse(tab.findViewById<Button>(R.id.documentsMergeRunBtn).isEnabled)
        click(R.id.documentsMergeAddTextBtn)
        pickMany(documentUri(tree, "Documents/Site/report.txt"), documentUri(tree, "Documents/Site/notes.csv"))
        click(R.id.documentsMergeRunBtn)
        // The previous status ended in .pdf, so a .txt ending marks the text merge as done.
        waitFor("text merge") { status.text.endsWith(".txt") }
        // The first file's text stands alone; each later file follows a blank line, a --- name ---
        // header and another blank line.
        assertEquals("Rack 4: patched\n\n--- notes.csv ---\n\nport,vlan\n1,10",
            File(ma.cacheDir, status.text.removePrefix("Merged: ").toString()).readText())
        chosen()

        docx(File(site, "a.docx"), "Cable", "survey")
        docx(File(site, "b.docx"), "Sign off")
        // Clears the two text files left in the queue so only the two .docx files are merged.
        repeat(2) { mergeRows().first().second.performClick(); idle() }
        click(R.id.documentsMergeAddTextBtn)
        pickMany(documentUri(tree, "Documents/Site/a.docx"), documentUri(tree, "Documents/Site/b.docx"))
        click(R.id.documentsMergeRunBtn)
        // The earlier text merge also left a .txt status, so the wait also requires content that
        // no longer starts with that merge's Rack text.
        waitFor("docx merge") { status.text.endsWith(".txt") && !File(ma.cacheDir, status.text.removePrefix("Merged: ").toString()).readText().startsWith("Rack") }
        // The two runs of a.docx come out joined by a space, then b.docx follows under its header.
        assertEquals("Cable survey\n\n--- b.docx ---\n\nSign off", File(ma.cacheDir, status.text.removePrefix("Merged: ").toString()).readText())
    }

    /**
     * Walks the view tree depth first, so fields come back in the order they appear on screen.
     */
    private fun editTexts(v: View): List<EditText> = when (v) {
        is EditText -> listOf(v)
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { editTexts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The merge queue's rows: the file name and its ✕ button. */
    private fun mergeRows(): List<Pair<String, Button>> = rows(R.id.documentsMergeSelectedList).map {
        // Assumes each queue row is a LinearLayout with the name at index 0 and the ✕ button at
        // index 1; another layout fails the cast.
        val row = it as LinearLayout
        (row.getChildAt(0) as TextView).text.toString() to row.getChildAt(1) as Button
    }

    @Test
    fun zipTheFolderAndUnzipAnArchive_withTheErrorToasts() {
        // The harmless mistakes: zipping before a folder is added, merging a single file.
        click(R.id.documentsZipBtn)
        // Zipping with no folder added only shows a toast.
        assertEquals("Pick a folder first", StorageTabSupport.lastToast())
        click(R.id.documentsMergeAddTextBtn)
        // A single picked file is accepted into the queue, but the run refuses it with the
        // 2-or-more toast.
        pickMany(documentUri(tree, "Documents/Site/report.txt"))
        click(R.id.documentsMergeRunBtn)
        assertEquals("Select 2 or more files to merge", StorageTabSupport.lastToast())

        addFolder()
        click(R.id.documentsZipBtn)
        val zipped = waitForToast("Zipped to: ")
        // Entry names are relative to the folder, so plans/floor.pdf keeps its subfolder and
        // photos.zip is stored as it is, not expanded.
        ZipFile(File(ftt, zipped.removePrefix("Zipped to: "))).use { z ->
            assertEquals(
                setOf("cover.pdf", "notes.csv", "photos.zip", "plans/floor.pdf", "report.txt"),
                z.entries().toList().map { it.name }.toSet()
            )
            assertEquals("Rack 4: patched", z.getInputStream(z.getEntry("report.txt")).reader().readText())
        }

        click(R.id.documentsUnzipBtn)
        pick(Intent.ACTION_OPEN_DOCUMENT, Intent().setData(documentUri(tree, "Documents/Site/photos.zip")))
        // The unzip folder's path is taken from the toast, and its parent must be the FTT folder.
        val unzipped = File(waitForToast("Unzipped to ").removePrefix("Unzipped to "))
        assertEquals("B", File(unzipped, "inner/b.txt").readText())
        assertEquals(ftt, unzipped.parentFile)

        // A folder with an entry the provider cannot open (a link to a file that is gone).
        java.nio.file.Files.createSymbolicLink(File(site, "old.txt").toPath(), File(storage, "gone.txt").toPath())
        // The broken link in the folder makes the zip fail; the test only requires a message after
        // the prefix.
        click(R.id.documentsZipBtn)
        assertTrue(waitForToast("Zip failed: ").length > "Zip failed: ".length)
        // A picked archive that cannot be read.
        click(R.id.documentsUnzipBtn)
        // The same broken link, picked as an archive, gives the unzip failure toast.
        pick(Intent.ACTION_OPEN_DOCUMENT, Intent().setData(documentUri(tree, "Documents/Site/old.txt")))
        waitForToast("Unzip failed: ")
    }
}

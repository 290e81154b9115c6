package com.fendalin.captureapp.ui.documents

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.fendalin.captureapp.R
import com.fendalin.captureapp.ui.documents.DocumentViewerActivity.Kind
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DocumentViewerActivityTest {

    @Test
    fun kindComesFromMimeTypeThenExtension() {
        assertEquals(Kind.PDF, DocumentViewerActivity.kindOf("application/pdf", "x"))
        assertEquals(Kind.PDF, DocumentViewerActivity.kindOf("application/octet-stream", "Report.PDF"))
        assertEquals(Kind.IMAGE, DocumentViewerActivity.kindOf("image/png", null))
        assertEquals(Kind.TEXT, DocumentViewerActivity.kindOf(null, "data.csv"))
        assertEquals(Kind.TEXT, DocumentViewerActivity.kindOf("application/json", "a.bin"))
        assertEquals(Kind.OTHER, DocumentViewerActivity.kindOf("application/zip", "a.zip"))
    }

    @Test
    fun textDocumentIsShownInTheTextSection() {
        val app = RuntimeEnvironment.getApplication()
        val file = File(app.cacheDir, "notes.txt").apply { writeText("line one\nline two") }
        val intent = Intent(app, DocumentViewerActivity::class.java)
            .putExtra(DocumentViewerActivity.EXTRA_URI, Uri.fromFile(file).toString())
            .putExtra(DocumentViewerActivity.EXTRA_MIME_TYPE, "text/plain")
            .putExtra(DocumentViewerActivity.EXTRA_NAME, "notes.txt")
        val activity = Robolectric.buildActivity(DocumentViewerActivity::class.java, intent).setup().get()
        val text = activity.findViewById<TextView>(R.id.document_text_view)!!
        // The file is read on the IO dispatcher and shown from the main looper.
        val deadline = System.currentTimeMillis() + 10_000
        while (text.text.toString() == "Loading…" && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        assertEquals("line one\nline two", text.text.toString())
        assertEquals(View.VISIBLE, text.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.pdf_page_image)!!.visibility)
    }
}

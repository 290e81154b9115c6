package com.fendalin.captureapp.ui.codelab

import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.appcompat.view.ContextThemeWrapper
import com.fendalin.captureapp.R
import com.fendalin.captureapp.ui.codelab.SyntaxHighlighter.Kind
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SyntaxHighlighterTest {

    /** Each token as (text, kind), in order. */
    private fun tokens(code: String, ext: String) =
        SyntaxHighlighter.tokenize(code, ext).map { code.substring(it.start, it.end) to it.kind }

    @Test
    fun keywordsInsideStringsAndCommentsAreNotColouredAgain() {
        assertEquals(
            listOf("def" to Kind.KEYWORD, "\"return if\"" to Kind.STRING, "# if else" to Kind.COMMENT),
            tokens("def f(): x = \"return if\" # if else", "py"),
        )
        assertEquals(
            listOf("val" to Kind.KEYWORD, "0xFF" to Kind.NUMBER, "/* fun\n val */" to Kind.COMMENT),
            tokens("val n = 0xFF /* fun\n val */", "kt"),
        )
    }

    @Test
    fun languageRules() {
        // SQL keywords ignore case; "--" starts a comment.
        assertEquals(listOf("SELECT" to Kind.KEYWORD, "From" to Kind.KEYWORD, "-- all" to Kind.COMMENT),
            tokens("SELECT * From t -- all", "sql"))
        // In shell code "$#" is a variable, and "$if" is not a keyword.
        assertEquals(listOf("echo" to Kind.KEYWORD, "# done" to Kind.COMMENT), tokens("echo \$# \$if # done", "bash"))
        // Python triple quotes span lines; an unclosed ordinary string stops at the line end.
        assertEquals(listOf("'''a\n'b'\n'''" to Kind.STRING), tokens("'''a\n'b'\n'''", "py"))
        assertEquals(listOf("\"open" to Kind.STRING, "var" to Kind.KEYWORD), tokens("\"open\nvar", "js"))
        // Escaped quotes stay inside the string.
        assertEquals(listOf("\"a\\\"b\"" to Kind.STRING), tokens("\"a\\\"b\"", "java"))
        assertTrue(SyntaxHighlighter.tokenize("if x then", "txt").isEmpty())
    }

    @Test
    fun highlightKeepsTheTextAndSpansEachToken() {
        val ctx = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_CaptureApp)
        val code = "for i in range(3): pass"
        val out = SyntaxHighlighter.highlight(code, "PY", ctx) as Spanned
        assertEquals(code, out.toString())
        val spans = out.getSpans(0, out.length, ForegroundColorSpan::class.java)
        assertEquals(listOf("for", "in", "3", "pass"), spans.map { out.substring(out.getSpanStart(it), out.getSpanEnd(it)) }.sortedBy { code.indexOf(it) })
    }
}

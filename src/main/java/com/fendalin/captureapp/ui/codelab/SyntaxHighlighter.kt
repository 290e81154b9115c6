package com.fendalin.captureapp.ui.codelab

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log

import com.fendalin.captureapp.R
import com.google.android.material.color.MaterialColors

/**
 * Colours Code Lab source text by file extension: keywords, strings, comments and numbers for
 * Python, PHP, Bash, SQL, JavaScript, Kotlin and Java. Any other extension (txt included) comes
 * back without colour. The text itself is never changed, so cursor positions stay valid.
 */
object SyntaxHighlighter {

    enum class Kind { KEYWORD, STRING, COMMENT, NUMBER }

    /** A coloured range of the text, end exclusive. */
    data class Token(val start: Int, val end: Int, val kind: Kind)

    private class Lang(
        val keywords: Set<String>,
        val lineComments: List<String>,
        val blockComments: Boolean,
        val quotes: String,
        val ignoreCase: Boolean = false,
        val tripleQuotes: Boolean = false,
    )

    private val C_FAMILY_COMMENTS = listOf("//")

    private val LANGS: Map<String, Lang> = mapOf(
        "py" to Lang(
            setOf("False", "None", "True", "and", "as", "assert", "async", "await", "break", "class", "continue",
                "def", "del", "elif", "else", "except", "finally", "for", "from", "global", "if", "import", "in",
                "is", "lambda", "nonlocal", "not", "or", "pass", "raise", "return", "try", "while", "with", "yield",
                "print", "self"),
            listOf("#"), blockComments = false, quotes = "\"'", tripleQuotes = true,
        ),
        "php" to Lang(
            setOf("abstract", "and", "array", "as", "break", "case", "catch", "class", "const", "continue", "default",
                "do", "echo", "else", "elseif", "empty", "extends", "false", "final", "finally", "fn", "for",
                "foreach", "function", "global", "if", "implements", "include", "instanceof", "interface", "isset",
                "match", "namespace", "new", "null", "or", "print", "private", "protected", "public", "require",
                "require_once", "return", "static", "switch", "throw", "true", "try", "unset", "use", "var", "while"),
            listOf("//", "#"), blockComments = true, quotes = "\"'", ignoreCase = true,
        ),
        "sh" to Lang(
            setOf("if", "then", "else", "elif", "fi", "case", "esac", "for", "while", "until", "do", "done", "in",
                "function", "return", "exit", "local", "export", "readonly", "echo", "read", "set", "unset",
                "shift", "source", "true", "false"),
            listOf("#"), blockComments = false, quotes = "\"'",
        ),
        "sql" to Lang(
            setOf("select", "from", "where", "and", "or", "not", "insert", "into", "values", "update", "set",
                "delete", "create", "table", "drop", "alter", "add", "index", "primary", "key", "foreign",
                "references", "join", "left", "right", "inner", "outer", "on", "as", "group", "by", "order", "asc",
                "desc", "limit", "offset", "having", "distinct", "null", "is", "in", "like", "between", "union",
                "all", "exists", "case", "when", "then", "else", "end", "default", "unique", "view"),
            listOf("--"), blockComments = true, quotes = "'\"", ignoreCase = true,
        ),
        "js" to Lang(
            setOf("async", "await", "break", "case", "catch", "class", "const", "continue", "default", "delete", "do",
                "else", "export", "extends", "false", "finally", "for", "function", "if", "import", "in",
                "instanceof", "let", "new", "null", "of", "return", "static", "super", "switch", "this", "throw",
                "true", "try", "typeof", "undefined", "var", "void", "while", "yield"),
            C_FAMILY_COMMENTS, blockComments = true, quotes = "\"'`",
        ),
        "kt" to Lang(
            setOf("as", "break", "class", "companion", "const", "continue", "data", "do", "else", "enum", "false",
                "for", "fun", "if", "import", "in", "init", "interface", "internal", "is", "lateinit", "null",
                "object", "open", "override", "package", "private", "protected", "public", "return", "sealed",
                "super", "suspend", "this", "throw", "true", "try", "catch", "finally", "val", "var", "when",
                "while"),
            C_FAMILY_COMMENTS, blockComments = true, quotes = "\"'",
        ),
        "java" to Lang(
            setOf("abstract", "boolean", "break", "byte", "case", "catch", "char", "class", "continue", "default",
                "do", "double", "else", "enum", "extends", "false", "final", "finally", "float", "for", "if",
                "implements", "import", "instanceof", "int", "interface", "long", "new", "null", "package",
                "private", "protected", "public", "return", "short", "static", "super", "switch", "this", "throw",
                "throws", "true", "try", "void", "while"),
            C_FAMILY_COMMENTS, blockComments = true, quotes = "\"'",
        ),
    )

    /** Maps a file extension to the highlighter's language key; unknown ones give "txt". */
    fun languageOf(ext: String): String = when (ext.lowercase()) {
        "py" -> "py"
        "php" -> "php"
        "sh", "bash" -> "sh"
        "sql" -> "sql"
        "js", "mjs" -> "js"
        "kt", "kts" -> "kt"
        "java" -> "java"
        else -> "txt"
    }

    fun highlight(code: String, ext: String, ctx: Context): CharSequence {
        val out = SpannableStringBuilder(code)
        try {
            val tokens = tokenize(code, ext)
            if (tokens.isEmpty()) return out
            val muted = MaterialColors.getColor(ctx, R.attr.fttColorMuted, 0xFF888888.toInt())
            val colors = mapOf(
                Kind.KEYWORD to MaterialColors.getColor(ctx, R.attr.fttColorInfo, 0xFF2196F3.toInt()),
                Kind.STRING to MaterialColors.getColor(ctx, R.attr.fttColorSuccess, 0xFF4CAF50.toInt()),
                Kind.COMMENT to muted,
                Kind.NUMBER to MaterialColors.getColor(ctx, R.attr.fttColorActionDanger, 0xFFFF9800.toInt()),
            )
            for (t in tokens) {
                out.setSpan(ForegroundColorSpan(colors.getValue(t.kind)), t.start, t.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } catch (e: Exception) {
            Log.e("SyntaxHighlighter", "highlight: ${e.message}", e)
        }
        return out
    }

    /**
     * Splits the code into coloured ranges. Comments and strings are found first, so a keyword
     * or number inside them is not coloured again. An unclosed string stops at the end of its
     * line; an unclosed block comment runs to the end of the text.
     */
    fun tokenize(code: String, ext: String): List<Token> {
        val lang = LANGS[languageOf(ext)] ?: return emptyList()
        val tokens = mutableListOf<Token>()
        val n = code.length
        var i = 0
        while (i < n) {
            val c = code[i]
            // Block comment
            if (lang.blockComments && code.startsWith("/*", i)) {
                val close = code.indexOf("*/", i + 2)
                val end = if (close < 0) n else close + 2
                tokens += Token(i, end, Kind.COMMENT)
                i = end
                continue
            }
            // Line comment; in shell code '#' starts one only at a word start ($# is a variable).
            val lineComment = lang.lineComments.firstOrNull { code.startsWith(it, i) }
            if (lineComment != null && !(lineComment == "#" && languageOf(ext) == "sh" && i > 0 && !code[i - 1].isWhitespace())) {
                val nl = code.indexOf('\n', i)
                val end = if (nl < 0) n else nl
                tokens += Token(i, end, Kind.COMMENT)
                i = end
                continue
            }
            // Strings
            if (c in lang.quotes) {
                val triple = lang.tripleQuotes && code.startsWith("$c$c$c", i)
                val end = if (triple) {
                    val close = code.indexOf("$c$c$c", i + 3)
                    if (close < 0) n else close + 3
                } else {
                    var j = i + 1
                    while (j < n && code[j] != c && (code[j] != '\n' || c == '`')) {
                        j += if (code[j] == '\\') 2 else 1
                    }
                    minOf(n, if (j < n && code[j] == c) j + 1 else j)
                }
                tokens += Token(i, end, Kind.STRING)
                i = end
                continue
            }
            // Words: keywords only; other identifiers stay uncoloured.
            if (c.isLetter() || c == '_') {
                var j = i + 1
                while (j < n && (code[j].isLetterOrDigit() || code[j] == '_')) j++
                val word = code.substring(i, j)
                val isKeyword = if (lang.ignoreCase) lang.keywords.contains(word.lowercase()) else word in lang.keywords
                // A "$name" variable in PHP or shell is not a keyword.
                if (isKeyword && !(i > 0 && code[i - 1] == '$')) tokens += Token(i, j, Kind.KEYWORD)
                i = j
                continue
            }
            // Numbers: 42, 3.14, 0xFF
            if (c.isDigit()) {
                var j = i + 1
                while (j < n && (code[j].isLetterOrDigit() || code[j] == '.' || code[j] == '_')) j++
                tokens += Token(i, j, Kind.NUMBER)
                i = j
                continue
            }
            i++
        }
        return tokens
    }
}

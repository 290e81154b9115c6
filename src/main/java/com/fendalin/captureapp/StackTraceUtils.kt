/*
 * Turns a throwable and its chain of causes into one multi-line string, written into a single
 * StringWriter. Each stack frame gets an "at" line, and each cause starts with a "Caused by:"
 * header.
 */
package com.fendalin.captureapp

import java.io.StringWriter

/**
 * Full stack trace multi-line string (includes nested causes).
 */
object StackTraceUtils {
    @JvmStatic
    fun fullStackTraceString(throwable: Throwable?): String {
        if (throwable == null) return ""
        val sw = StringWriter()
        appendThrowable(throwable, sw, null)
        return sw.toString()
    }

    private fun appendThrowable(t: Throwable, out: StringWriter, seen: MutableSet<Throwable>?) {
        val visited = seen ?: mutableSetOf()
        // The shared visited set stops the walk when a cause points back to an earlier throwable,
        // so a cyclic chain still ends.
        if (t in visited) return
        visited.add(t)
        out.append(t.javaClass.name)
        if (t.message != null && t.message!!.isNotEmpty()) {
            out.append(": ").append(t.message)
        }
        out.append("\n")
        for (elem in t.stackTrace) {
            out.append("\tat ").append(elem.toString()).append("\n")
        }
        val cause = t.cause
        if (cause != null && cause !== t) {
            out.append("Caused by: ")
            appendThrowable(cause, out, visited)
        }
    }
}

/*
 * Loads HTML into the dynamic tab WebView if present; a null or blank body shows a placeholder
 * paragraph.
 */
package com.fendalin.captureapp

internal fun updateDynamicTabWebView(manager: TabManager, body: String?) {
    if (body.isNullOrBlank()) {
        manager.ma.dynamicTabWebView?.loadDataWithBaseURL(null, "<p>No content.</p>", "text/html", "UTF-8", null)
    } else {
        manager.ma.dynamicTabWebView?.loadDataWithBaseURL(null, body, "text/html", "UTF-8", null)
    }
}

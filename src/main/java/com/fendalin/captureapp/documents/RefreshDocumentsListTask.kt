/*
 * Gathers document items from each saved tree URI, drops repeated items and hands the list to the
 * controller on the main thread. A URI that fails to parse or load is logged as a warning and
 * skipped, so one bad folder does not blank the others. Only an error outside that per-URI loop
 * logs an error and clears the list.
 */
package com.fendalin.captureapp.documents

import com.fendalin.captureapp.console.AppLogger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RefreshDocumentsListTask(
    private val allUris: List<String>,
    private val controller: DocumentsTabController
) {
    suspend fun run() {
        try {
            val allItems = mutableListOf<DocumentItem>()
            for (uriStr in allUris) {
                try {
                    val parsedUri = android.net.Uri.parse(uriStr)
                    allItems.addAll(controller.loadDocumentsFromTree(parsedUri))
                } catch (e: Exception) {
                    android.util.Log.w("DocumentsTabController", "refreshDocumentsList for $uriStr: ${e.message}")
                }
            }
            // Keep only the first item for each URI
            val distinctItems = allItems.distinctBy { it.uri.toString() }
            withContext(Dispatchers.Main) {
                RefreshItemsSetter(controller, distinctItems).execute()
            }
        } catch (e: Exception) {
            android.util.Log.e(
                "DocumentsTabController", "refreshDocumentsList: ${e.message}", e
            )
            AppLogger.error(
                "DocumentsTabController", "refreshDocumentsList: ${e.message}"
            )
            withContext(Dispatchers.Main) {
                RefreshItemsClearer(controller).execute()
            }
        }
    }
}

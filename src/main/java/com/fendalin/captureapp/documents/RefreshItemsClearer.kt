/*
 * Empties the controller's list adapter, if one exists.
 */
package com.fendalin.captureapp.documents

internal class RefreshItemsClearer(
    private val controller: DocumentsTabController
) {
    suspend fun execute() {
        controller.listAdapter?.setItems(emptyList())
    }
}

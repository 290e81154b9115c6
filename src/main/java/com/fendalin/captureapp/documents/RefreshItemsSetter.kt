/*
 * Hands the given items to the controller's list adapter, if any.
 */
package com.fendalin.captureapp.documents

internal class RefreshItemsSetter(
    private val controller: DocumentsTabController,
    private val deduped: List<DocumentItem>
) {
    suspend fun execute() {
        controller.listAdapter?.setItems(deduped)
    }
}

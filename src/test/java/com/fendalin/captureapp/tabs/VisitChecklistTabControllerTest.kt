package com.fendalin.captureapp.tabs

import com.fendalin.captureapp.checklist.ChecklistItem
import com.fendalin.captureapp.checklist.SiteChecklistItem
import com.fendalin.captureapp.checklist.VisitTaskEntry
import org.junit.Assert.assertEquals
import org.junit.Test

class VisitChecklistTabControllerTest {
    @Test
    fun noteBodyListsChecklistSiteItemsAndTasks() {
        val body = VisitChecklistTabController.buildNoteBody(
            "Depot",
            listOf(ChecklistItem("1", "Badge in", true, "2024-05-01 09:00"), ChecklistItem("2", "Photos")),
            listOf(SiteChecklistItem("s", "Rack labelled", "Setup", required = true)),
            listOf(VisitTaskEntry("t", "Replace patch cord", "High", "14:30", done = false))
        )
        assertEquals(
            """
            Site: Depot
            Checklist (1/2):
            [x] Badge in — 2024-05-01 09:00
            [ ] Photos

            Site checklist (0/1):
            [ ] Rack labelled [Setup] (required)

            Tasks:
            [ ] Replace patch cord (High, due 14:30)
            """.trimIndent(),
            body
        )
    }

    @Test
    fun noteBodyWithoutSiteHasOnlyTheChecklist() {
        assertEquals("Checklist (0/1):\n[ ] Photos",
            VisitChecklistTabController.buildNoteBody(null, listOf(ChecklistItem("2", "Photos")), emptyList(), emptyList()))
    }
}

/*
 * Robolectric tests for WebserverStore, built on the test application and closed after each test,
 * that check the order and limit of note listing, chat polling by room after a given id, and
 * removing link-tree links one at a time.
 */
package com.fendalin.captureapp.webserver

import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WebserverStoreTest {

    /**
     * JUnit makes a new instance of this class for each test, so each test gets its own store
     * object.
     */
    private val store = WebserverStore(RuntimeEnvironment.getApplication())

    @After
    fun close() = store.close()

    @Test
    fun notesComeBackNewestFirstUpToTheLimit() {
        listOf("a", "b", "c").forEach { store.addNote(it, "10.0.0.2") }
        // Notes are added in the order a, b, c, so newest first with a limit of 2 gives c then b
        // and leaves a out.
        assertEquals(listOf("c", "b"), store.listNotes(limit = 2).map { it.body })
        // clearNotes returns how many notes it removed, here all 3.
        assertEquals(3, store.clearNotes())
        assertEquals(emptyList<String>(), store.listNotes().map { it.body })
    }

    @Test
    fun chatPollsByRoomAfterTheLastSeenId() {
        val first = store.addChatMessage("lobby", "ann", "hi", "ip")
        store.addChatMessage("other", "bob", "elsewhere", "ip")
        store.addChatMessage("lobby", "bob", "hello", "ip")
        assertEquals(listOf("hi", "hello"), store.listChatMessages("lobby").map { it.body })
        // With afterId set to the id of "hi", that message is left out, and the "other" room's
        // message never matches "lobby", so only "hello" is left.
        assertEquals(listOf("hello"), store.listChatMessages("lobby", afterId = first).map { it.body })
    }

    @Test
    fun linkTreeLinksCanBeRemovedOneByOne() {
        val keep = store.addLinkTreeLink("Docs", "https://docs.example")
        val drop = store.addLinkTreeLink("Old", "https://old.example")
        assertEquals(1, store.deleteLinkTreeLink(drop))
        // Deleting an id that is already gone removes nothing and returns 0 rather than failing.
        assertEquals(0, store.deleteLinkTreeLink(drop))
        assertEquals(listOf(keep), store.listLinkTreeLinks().map { it.id })
    }
}

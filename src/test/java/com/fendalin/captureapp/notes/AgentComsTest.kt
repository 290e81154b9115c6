/*
 * Exercises the Agent-Coms helpers under Robolectric: the note queue kept in shared preferences,
 * the destination picker's row-to-parent mapping, and the ApiResult checks. The queue test relies
 * on call order within one test, because each enqueue, size and dequeueAll call reads or rewrites
 * the same stored list. The malformed-entry test writes raw JSON straight into that store,
 * bypassing enqueue, to show how dequeueAll treats bad entries.
 */
package com.fendalin.captureapp.notes

import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AgentComsTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()

    @Test
    fun queueKeepsOrderAndDequeueEmptiesIt() {
        AgentComsQueue.enqueue(ctx, QueuedNote("http://a", "p1", "first", "b1", false, 1L))
        AgentComsQueue.enqueue(ctx, QueuedNote("http://a", "p2", "second", "b2", true, 2L))
        assertEquals(2, AgentComsQueue.size(ctx))

        // dequeueAll returns the notes in the order they were enqueued and clears the store, so
        // size drops to 0 and a second call returns an empty list.
        val out = AgentComsQueue.dequeueAll(ctx)
        assertEquals(listOf("first", "second"), out.map { it.title })
        assertTrue(out[1].isIssue)
        assertEquals(0, AgentComsQueue.size(ctx))
        assertTrue(AgentComsQueue.dequeueAll(ctx).isEmpty())
    }

    @Test
    fun malformedStoredEntriesAreSkipped() {
        // Writes JSON under the queue's own preference file and key. The first entry lacks url and
        // projectId and is skipped; the second lacks every other field yet is returned.
        ctx.getSharedPreferences("agent_coms_queue", Context.MODE_PRIVATE).edit()
            .putString("queued_notes", """[{"title":"no url"},{"url":"http://a","projectId":"p","title":"ok"}]""").commit()
        assertEquals(listOf("ok"), AgentComsQueue.dequeueAll(ctx).map { it.title })
    }

    @Test
    fun destinationPickerMapsTaskRowToParent() {
        val tasks = listOf("t1" to "Task one", "t2" to "Task two")
        // Row 0 gives no parent, row 2 gives the second task t2, and row 3, past the two tasks,
        // gives null.
        assertNull(AgentComsDestinationBottomSheet.parentTaskFor(tasks, 0))
        assertEquals("t2", AgentComsDestinationBottomSheet.parentTaskFor(tasks, 2))
        assertNull(AgentComsDestinationBottomSheet.parentTaskFor(tasks, 3))
    }

    @Test
    fun apiResultAuthFailureAndUnwrap() {
        // An error counts as an auth failure when its flag is set or its code is 401. A 500 error
        // or a Success does not.
        assertTrue(ApiResult.Error("x", 0, isAuthError = true).isAuthFailure())
        assertTrue(ApiResult.Error("x", 401, false).isAuthFailure())
        assertFalse(ApiResult.Error("x", 500, false).isAuthFailure())
        assertFalse(ApiResult.Success(Unit).isAuthFailure())
        // Unwrapping a Success that holds null yields an Error with code 0.
        val unwrapped = ApiResult.Success<String?>(null).unwrap()
        assertTrue(unwrapped is ApiResult.Error && unwrapped.code == 0)
    }
}

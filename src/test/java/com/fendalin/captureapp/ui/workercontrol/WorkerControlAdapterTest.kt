package com.fendalin.captureapp.ui.workercontrol

import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import com.fendalin.captureapp.R
import com.fendalin.captureapp.data.remote.WorkerDto
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WorkerControlAdapterTest {

    @Test
    fun eachButtonSendsItsActionForTheBoundWorker() {
        val sent = mutableListOf<Triple<String, String, String?>>()
        val adapter = WorkerControlAdapter(listOf(WorkerDto("old", "idle"))) { w, action, step -> sent += Triple(w.workerId, action, step) }
        assertEquals(1, adapter.itemCount)
        adapter.update(listOf(WorkerDto("w1", "running", "step 2"), WorkerDto("w2", "idle")))
        assertEquals(2, adapter.itemCount)

        val parent = FrameLayout(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_CaptureApp))
        val holder = adapter.onCreateViewHolder(parent, 0)
        adapter.bindViewHolder(holder, 0)
        val b = holder.binding
        assertEquals(View.VISIBLE, b.workerExtraText.visibility)
        listOf(b.workerBtnStart, b.workerBtnStop, b.workerBtnPause, b.workerBtnResume, b.workerBtnRestart,
            b.workerBtnKill, b.workerBtnGoStep, b.workerBtnRotate, b.workerBtnStartMouse, b.workerBtnStopMouse)
            .forEach { it.performClick() }
        assertEquals(
            listOf("start", "stop", "pause", "resume", "restart", "kill", "go_to_step", "rotate_token", "start_mouse", "stop_mouse"),
            sent.map { it.second },
        )
        assertEquals(setOf("w1"), sent.map { it.first }.toSet())
        assertEquals(setOf<String?>(null), sent.map { it.third }.toSet())

        // A recycled card acts on the worker bound last, and hides an empty extra.
        adapter.bindViewHolder(holder, 1)
        b.workerBtnKill.performClick()
        assertEquals(Triple("w2", "kill", null), sent.last())
        assertEquals(View.GONE, b.workerExtraText.visibility)
    }
}

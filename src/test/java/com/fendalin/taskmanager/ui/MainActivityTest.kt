/*
 * Robolectric test of MainActivity's fragment navigation. It checks that the list is shown first,
 * that the add button puts the edit screen on the back stack, that a recreation keeps that edit
 * screen, and that popping the back stack returns to the list.
 */
package com.fendalin.taskmanager.ui

import android.os.Looper
import com.fendalin.taskmanager.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun hostsListThenEditOnTheBackStack() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val fm = activity.supportFragmentManager
        assertTrue(fm.findFragmentById(R.id.container) is TaskListFragment)

        activity.findViewById<android.view.View>(R.id.fab_add_task).performClick()
        // The click's fragment transaction is posted to the main looper, so idling the looper lets
        // it commit before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(fm.findFragmentById(R.id.container) is TaskEditFragment)
        assertEquals(1, fm.backStackEntryCount)

        // A recreation (rotation) keeps the open edit screen instead of putting the list back.
        controller.recreate()
        // After recreate, controller.get() returns the new activity, so its fragment manager has
        // to be fetched again.
        val after = controller.get().supportFragmentManager
        assertTrue(after.findFragmentById(R.id.container) is TaskEditFragment)
        // popBackStackImmediate pops at once, so the looper need not be idled before the check.
        after.popBackStackImmediate()
        assertTrue(after.findFragmentById(R.id.container) is TaskListFragment)
    }
}

/*
 * Drives DraggableOverlayService directly through onStartCommand under Robolectric and counts the
 * views held by the shadow window manager, where the floating button appears as one entry. The
 * overlay permission is set through ShadowSettings before the service is created. The tests cover
 * the tap threshold, a repeated start, stop, and a start without permission. In every case where
 * the button is removed or never shown, the service is expected to stop itself.
 */
package com.fendalin.captureapp.overlay

import android.content.Context
import android.content.Intent
import android.view.WindowManager
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadow.api.Shadow

@RunWith(RobolectricTestRunner::class)
class DraggableOverlayServiceTest {

    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read extracts the shadow anew and sees the current window contents rather
     * than a snapshot.
     */
    private val windowViews get() = Shadow.extract<ShadowWindowManagerImpl>(ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager).views

    private fun command(action: String) = Intent(ctx, DraggableOverlayService::class.java).setAction(action)

    @Test
    fun smallMovesAreTaps() {
        // A move counts as a tap when it stays within the given slop of 8. Offsets of 3 and -3
        // qualify; an offset of 9 does not.
        assertTrue(DraggableOverlayService.isTap(3f, -3f, 8))
        assertFalse(DraggableOverlayService.isTap(0f, 9f, 8))
    }

    @Test
    fun startShowsOneButtonAndStopRemovesIt() {
        ShadowSettings.setCanDrawOverlays(true)
        val controller = Robolectric.buildService(DraggableOverlayService::class.java).create()
        val service = controller.get()
        service.onStartCommand(command(DraggableOverlayService.ACTION_START), 0, 1)
        // A second start must not add another button, so the window still holds exactly one view.
        service.onStartCommand(command(DraggableOverlayService.ACTION_START), 0, 2)
        assertEquals(1, windowViews.size)
        // Stop removes that view and ends the service through stopSelf.
        service.onStartCommand(command(DraggableOverlayService.ACTION_STOP), 0, 3)
        assertEquals(0, windowViews.size)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun withoutOverlayPermissionNothingIsShown() {
        // Without overlay permission, a start adds no view and the service stops itself.
        ShadowSettings.setCanDrawOverlays(false)
        val service = Robolectric.buildService(DraggableOverlayService::class.java).create().get()
        service.onStartCommand(command(DraggableOverlayService.ACTION_START), 0, 1)
        assertEquals(0, windowViews.size)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}

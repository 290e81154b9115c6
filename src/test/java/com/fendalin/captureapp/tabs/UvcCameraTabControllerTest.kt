/*
 * Checks that binding the UVC camera tab lists only photos whose source marks them as UVC, starts
 * its state manager, and keeps the bulk selection bar in step with select-all and cancel. The
 * photo history repository is a singleton, so the test clears its private instance field by
 * reflection before getInstance. This gives a fresh history holding two UVC entries and one phone
 * entry. The local AppHost proxy returns the activity for both activity and context, records
 * sendLog lines, and answers every other call with false, zero or null. A photo added after
 * binding must reach the list once the main looper is idled.
 */
package com.fendalin.captureapp.tabs

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.fendalin.captureapp.camera.CameraPhotoHistoryRepository
import com.fendalin.captureapp.camera.CameraPhotoInfo
import com.fendalin.captureapp.camera.components.UvcCameraStateManager
import com.fendalin.captureapp.databinding.TabUvcCameraBinding
import com.fendalin.captureapp.host.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class UvcCameraTabControllerTest {

    /**
     * Collects sendLog messages from the proxy host so the test can look for the state manager's
     * start message.
     */
    private val logs = mutableListOf<String>()

    /** An AppHost that hands out the activity and records sendLog; every other member is inert. */
    private fun hostFor(activity: AppCompatActivity): AppHost =
        Proxy.newProxyInstance(AppHost::class.java.classLoader, arrayOf(AppHost::class.java)) { _, method, args ->
            when (method.name) {
                "getActivity", "getAppContext" -> activity
                "sendLog" -> { logs.add(args[0] as String); Unit }
                else -> when (method.returnType) {
                    // A proxy cannot return null for a primitive return type, so boolean and int
                    // members answer false and 0.
                    java.lang.Boolean.TYPE -> false
                    java.lang.Integer.TYPE -> 0
                    else -> null
                }
            }
        } as AppHost

    @Test
    fun listsOnlyUvcPhotosAndStartsItsComponents() {
        // Without this reset, a repository left from an earlier test in the same JVM would keep
        // its entries.
        CameraPhotoHistoryRepository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val repo = CameraPhotoHistoryRepository.getInstance(activity)
        fun add(name: String, source: String) {
            // Each photo is backed by a real sixteen-byte file in the cache directory before it is
            // added.
            val f = File(activity.cacheDir, name).apply { writeBytes(ByteArray(16) { 7 }) }
            repo.add(CameraPhotoInfo.from(f.absolutePath, source))
        }
        add("u1.jpg", "uvc")
        add("u2.jpg", "uvc-1")
        add("p1.jpg", "phone")

        val binding = TabUvcCameraBinding.inflate(activity.layoutInflater)
        activity.setContentView(binding.root)
        val controller = UvcCameraTabController(hostFor(activity))
        controller.bind(binding.root)
        // Idling the main looper after bind lets any list load it posted finish before the rows
        // are counted.
        ShadowLooper.idleMainLooper()

        assertTrue(controller.isBound)
        // u1 (source uvc) and u2 (source uvc-1) are listed, while p1 (source phone) is not.
        assertEquals(2, binding.uvcCameraHistoryRecyclerView.adapter!!.itemCount)
        assertEquals(View.GONE, binding.uvcCameraHistoryBulkBar.visibility)
        assertTrue(logs.contains("✅ State manager initialized"))
        // No USB video device is attached under the test runner.
        assertEquals(UvcCameraStateManager.CameraState.DISCONNECTED, controller.stateManager.getState())

        binding.uvcCameraSelectAllBtn.performClick()
        assertEquals(View.VISIBLE, binding.uvcCameraHistoryBulkBar.visibility)
        binding.uvcCameraBulkCancelBtn.performClick()
        assertEquals(View.GONE, binding.uvcCameraHistoryBulkBar.visibility)

        // A new UVC photo reaches the list through the repository listener.
        add("u3.jpg", "uvc")
        ShadowLooper.idleMainLooper()
        assertEquals(3, binding.uvcCameraHistoryRecyclerView.adapter!!.itemCount)
    }
}

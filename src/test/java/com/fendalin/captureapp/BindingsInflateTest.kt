/*
 * Lists every generated ViewBinding class in the app's databinding package and inflates each one
 * under the app theme, through its static inflate method. It then checks that the root and every
 * instance field are non-null. The fixed count fails the test whenever a layout is added or
 * removed, until the expected number is updated.
 */
package com.fendalin.captureapp

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.viewbinding.ViewBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.lang.reflect.Modifier

@RunWith(RobolectricTestRunner::class)
class BindingsInflateTest {
    /** Every ViewBinding class inflates its own layout and finds each view it names. */
    @Test
    fun everyBindingInflatesAndFindsItsViews() {
        // Layouts are inflated under the app theme, so attributes they take from that theme
        // resolve as they do in the app.
        val ctx = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_CaptureApp)
        val inflater = LayoutInflater.from(ctx)
        // The classes are found by listing the compiled package's directory, so this needs that
        // package on the classpath as a plain folder rather than inside a jar.
        val dir = File(javaClass.getResource("/com/fendalin/captureapp/databinding")!!.toURI())
        val names = dir.list()!!.filter { it.endsWith("Binding.class") }.map { it.removeSuffix(".class") }.sorted()
        assertEquals(147, names.size)
        for (name in names) {
            val cls = Class.forName("com.fendalin.captureapp.databinding.$name")
            val binding = try {
                // Passing false keeps each view detached from the throwaway FrameLayout.
                cls.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
                    .invoke(null, inflater, FrameLayout(ctx), false)
            } catch (e: NoSuchMethodException) {
                // <merge> layouts inflate into their parent
                cls.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java).invoke(null, inflater, LinearLayout(ctx))
            } as ViewBinding
            assertNotNull(name, binding.root)
            // Only instance fields are views found by the binding; static members are skipped.
            for (f in cls.fields) if (!Modifier.isStatic(f.modifiers)) assertNotNull("$name.${f.name}", f.get(binding))
        }
    }
}

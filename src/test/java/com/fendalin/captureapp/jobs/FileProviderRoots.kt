package com.fendalin.captureapp.jobs

import androidx.core.content.FileProvider

/** FileProvider keeps its roots per authority for the whole JVM; each Robolectric test has new data folders. */
object FileProviderRoots {
    fun reset() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }
}

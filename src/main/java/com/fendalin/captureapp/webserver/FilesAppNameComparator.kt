/*
 * Orders the /files listing by lower-cased file name, so letter case does not affect the order.
 */
package com.fendalin.captureapp.webserver

import java.io.File

class FilesAppNameComparator : Comparator<File> {
    override fun compare(a: File, b: File): Int = compareValues(
        a.name.lowercase(),
        b.name.lowercase()
    )
}

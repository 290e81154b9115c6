/*
 * Decides from USB vendor ID, product ID and class codes whether a device should be treated as
 * video capture hardware. isCaptureCardVendor accepts only exact vendor and product pairs from a
 * fixed table. isLikelyCaptureCard runs a chain of broader class, range and vendor checks and
 * returns true at the first match. The two functions share no state and neither calls the other,
 * so each can be called on its own in any order.
 */
package com.fendalin.captureapp.camera

object CaptureCardDetector {
    
    fun isCaptureCardVendor(vendorId: Int, productId: Int): Boolean {
        // Known capture card USB vendor:product pairs
        val knownCaptureCards = mapOf(
            0x0FD9 to listOf(0x030A, 0x030B, 0x030C, 0x030D, 0x030E, 0x030F),
            0x1500 to listOf(0x0001, 0x0002, 0x0003, 0x0004, 0x0005, 0x0006, 0x0007, 0x0008, 0x0009, 0x000A),
            0x067B to listOf(0x0001, 0x0002, 0x0003, 0x0004, 0x0005),
            0x2C0F to listOf(0x0001, 0x0002, 0x0003, 0x0004, 0x0005),
            0x046D to listOf(0x0001, 0x0002, 0x0003, 0x0004, 0x0005, 0x0006, 0x0007, 0x0008, 0x0009, 0x000A),
            0x0BDA to listOf(0x2832, 0x2838, 0x283A, 0x283B, 0x283C),
            0x1B80 to listOf(0x00E1, 0x00E2, 0x00E3, 0x00E4, 0x00E5),
            0x05E1 to listOf(0x0408, 0x0409, 0x040A),
            0x0C45 to listOf(0x6710, 0x6711, 0x6712),
            0x1BCF to listOf(0x2B95, 0x2B96, 0x2B97),
            0x0AC8 to listOf(0x3420, 0x3421, 0x3422),
            0x534B to listOf(0x2109, 0x210A, 0x210B, 0x210C, 0x210D)
        )

        // The table is rebuilt on every call; an unknown vendor yields null, which `== true` turns
        // into false, so 0x0C45 with 0x6711 gives true but 0x0C45 with 0x6713 gives false.
        return knownCaptureCards[vendorId]?.contains(productId) == true
    }

    /**
     * Checks run top to bottom and the first match returns true; the device IDs are only consulted
     * once the earlier class tests have failed.
     */
    fun isLikelyCaptureCard(vendorId: Int, productId: Int, deviceClass: Int, deviceSubclass: Int): Boolean {
        // Video, UVC (USB Video Class)
        if (deviceClass == 0x0E) {
            return true
        }

        // 0x0E, 0x01 (Video Control), 0x02 (Video Streaming)
        if (deviceClass == 0x0E && (deviceSubclass == 0x01 || deviceSubclass == 0x02)) {
            return true
        }

        // Vendor product ID ranges treated as capture hardware
        if (
            (vendorId == 0x0BDA && productId in 0x2800..0x28FF) ||
            (vendorId == 0x1B80 && productId in 0xE000..0xEFFF) ||
            (vendorId == 0x05E1 && productId in 0x0400..0x04FF) ||
            (vendorId == 0x0C45 && productId in 0x6700..0x67FF) ||
            (vendorId == 0x1BCF && productId in 0x2B90..0x2BFF) ||
            (vendorId == 0x0AC8 && productId in 0x3400..0x34FF) ||
            (vendorId == 0x046D && productId in 0x0800..0x08FF) ||
            (vendorId == 0x0C45 && productId in 0x6000..0x6FFF) ||
            (vendorId == 0x0BDA && productId in 0x5800..0x58FF) ||
            (vendorId == 0x1BCF && productId in 0x2B00..0x2BFF) ||
            (vendorId == 0x0AC8 && productId in 0x3000..0x30FF) ||
            (vendorId == 0x05E1 && productId in 0x0400..0x04FF) ||
            (vendorId == 0x045E && productId in 0x0700..0x07FF) ||
            (vendorId == 0x041E && productId in 0x4000..0x40FF) ||
            (vendorId == 0x534D && productId in 0x2100..0x21FF)
        ) {
            // Ranges are inclusive, so vendor 0x0BDA with product 0x2850 matches 0x2800..0x28FF,
            // while 0x2900 does not.
            return true
        }

        // Miscellaneous (composite) device class, and one specific device
        if (deviceClass == 0xEF || (vendorId == 0x534B && productId == 0x2109)) {
            // Class 0xEF matches whatever the vendor and product IDs are.
            return true
        }

        // Audio class, audio control subclass
        if (deviceClass == 0x01 && deviceSubclass == 0x01) {
            // Audio-control devices match for any vendor.
            return true
        }

        // HID class devices from known capture vendors
        if (deviceClass == 0x03 && (deviceSubclass == 0x00 || deviceSubclass == 0x01)) {
            // HID devices count only with subclass 0 or 1 and a vendor from this list; every other
            // HID device falls through to false.
            val knownCaptureVids = listOf(0x046D, 0x0C45, 0x0BDA, 0x1BCF, 0x0AC8, 0x05E1)
            if (knownCaptureVids.contains(vendorId)) {
                return true
            }
        }
        
        // Reached only when no check matched, for example class 0x08 from a vendor not named
        // above.
        return false
    }
}

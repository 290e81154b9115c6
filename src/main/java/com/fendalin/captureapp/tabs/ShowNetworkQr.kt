/*
 * Shows a finished QR bitmap in the controller's image view and sets an explanatory label. Any
 * view error is ignored.
 */
package com.fendalin.captureapp.tabs

import android.graphics.Bitmap
import android.view.View

internal suspend fun NetworkTabController.showNetworkQr(qrBitmap: Bitmap) {
    // Display QR code
    try {
        // Visibility changes only when the image view exists.
        networkQrCodeImage?.let {
            it.setImageBitmap(qrBitmap)
            it.visibility = View.VISIBLE
        }
        networkQrLabel?.text = "QR encodes local IP, gateway, and DNS. Use the buttons below to share or save."
    } catch (ignored: Exception) {}
}

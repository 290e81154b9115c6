/*
 * Renders text as a 400 by 400 black-and-white QR bitmap, and returns null instead of throwing
 * when encoding or bitmap creation fails.
 */
package com.fendalin.captureapp.tabs

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

internal suspend fun buildQrBitmap(qrText: String): Bitmap? {
    return try {
        val writer = QRCodeWriter()
        val matrix = writer.encode(qrText, BarcodeFormat.QR_CODE, 400, 400)
        val bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.RGB_565)
        for (x in 0 until 400) {
            for (y in 0 until 400) {
                // Each set module in the matrix becomes a black pixel, and every other pixel
                // becomes white.
                bitmap.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
            }
        }
        bitmap
    } catch (e: Exception) {
        null
    }
}

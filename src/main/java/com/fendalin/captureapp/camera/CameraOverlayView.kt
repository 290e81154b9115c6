/*
 * Draws a framing guide over a camera preview, chosen by the overlayType string. Setting
 * overlayType calls invalidate, and onDraw then dispatches to one private draw routine per type.
 * Each routine sizes its shapes from the view's current pixel width and height. The routines share
 * one mutable stroke paint and most set their own stroke width before drawing, so paint state left
 * by one draw can carry into the next.
 */
package com.fendalin.captureapp.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

/**
 * Camera Overlay View for camera previews
 *
 * Supports these overlay types:
 * - Grid (3x3)
 * - Center Dot
 * - Crosshair
 * - Viewfinder
 * - Full Frame
 * - QR Square
 * - Barcode 1D
 * - None
 */
class CameraOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    companion object {
        // Supported overlay types
        const val TYPE_NONE = "none"
        /**
         * onDraw matches these strings exactly; a value not listed here draws nothing, the same as
         * TYPE_NONE.
         */
        const val TYPE_GRID_3X3 = "grid3x3"
        const val TYPE_CENTER_DOT = "center_dot"
        const val TYPE_CROSSHAIR = "crosshair"
        const val TYPE_VIEWFINDER = "viewfinder"
        const val TYPE_FULL_FRAME = "full_frame"
        const val TYPE_QR_SQUARE = "qr_square"
        const val TYPE_BARCODE_1D = "barcode_1d"
    }

    /**
     * Defaults to the viewfinder brackets. The setter accepts any string, and invalidate schedules
     * a redraw so the change shows on the next frame.
     */
    var overlayType: String = TYPE_VIEWFINDER
        set(value) {
            field = value
            invalidate()
        }

    // Reusable paints
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        strokeWidth = 3f
        style = Paint.Style.STROKE
        // 210 is the alpha that drawGrid restores after its fainter pass, so the two values must
        // stay in step.
        alpha = 210
    }
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
        alpha = 210
    }
    private val dimPaint = Paint().apply {
        color = Color.BLACK
        alpha = 100
        style = Paint.Style.FILL
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Returns before reading the view size, so nothing is drawn for the none type.
        if (overlayType == TYPE_NONE) return

        val w = width.toFloat()
        val h = height.toFloat()

        // This when has no else branch, so an unknown type falls through and leaves the view
        // clear.
        when (overlayType) {
            TYPE_GRID_3X3 -> drawGrid(canvas, w, h)
            TYPE_CENTER_DOT -> drawCenterDot(canvas, w, h)
            TYPE_CROSSHAIR -> drawCrosshair(canvas, w, h)
            TYPE_VIEWFINDER -> drawViewfinder(canvas, w, h)
            TYPE_FULL_FRAME -> drawFullFrame(canvas, w, h)
            TYPE_QR_SQUARE -> drawQrSquare(canvas, w, h)
            TYPE_BARCODE_1D -> drawBarcode1d(canvas, w, h)
        }
    }

    private fun drawViewfinder(canvas: Canvas, w: Float, h: Float) {
        // Draw a viewfinder corner bracket style, centered
        val boxW = w * 0.7f
        // On a 1080x1920 view the box is 756x864 at left 162, top 528. Its corner arms are
        // min(756, 864) * 0.15 = 113.4 px.
        val boxH = h * 0.45f
        val left = (w - boxW) / 2
        val top = (h - boxH) / 2
        val right = left + boxW
        val bottom = top + boxH
        val cornerLen = min(boxW, boxH) * 0.15f
        linePaint.strokeWidth = 4f
        // Top-left
        canvas.drawLine(left, top, left + cornerLen, top, linePaint)
        canvas.drawLine(left, top, left, top + cornerLen, linePaint)
        // Top-right
        canvas.drawLine(right - cornerLen, top, right, top, linePaint)
        canvas.drawLine(right, top, right, top + cornerLen, linePaint)
        // Bottom-left
        canvas.drawLine(left, bottom - cornerLen, left, bottom, linePaint)
        canvas.drawLine(left, bottom, left + cornerLen, bottom, linePaint)
        // Bottom-right
        canvas.drawLine(right - cornerLen, bottom, right, bottom, linePaint)
        canvas.drawLine(right, bottom - cornerLen, right, bottom, linePaint)
    }

    private fun drawGrid(canvas: Canvas, w: Float, h: Float) {
        linePaint.strokeWidth = 1.5f
        // The grid draws thinner and fainter than the brackets. Because linePaint is shared, the
        // alpha is reset to 210 at the end, or every later routine would inherit 120.
        linePaint.alpha = 120
        // Vertical lines
        canvas.drawLine(w / 3, 0f, w / 3, h, linePaint)
        canvas.drawLine(2 * w / 3, 0f, 2 * w / 3, h, linePaint)
        // Horizontal lines
        canvas.drawLine(0f, h / 3, w, h / 3, linePaint)
        canvas.drawLine(0f, 2 * h / 3, w, 2 * h / 3, linePaint)
        linePaint.alpha = 210
    }

    private fun drawCenterDot(canvas: Canvas, w: Float, h: Float) {
        val cx = w / 2
        val cy = h / 2
        canvas.drawCircle(cx, cy, 12f, dotPaint)
        // The ring leaves a 6 px gap around the 12 px filled dot. Its stroke width is not set
        // here, so it uses whatever width linePaint last held (3 at first).
        canvas.drawCircle(cx, cy, 18f, linePaint)
    }

    private fun drawFullFrame(canvas: Canvas, w: Float, h: Float) {
        // Draw a border inset by the margin
        val margin = 16f
        linePaint.strokeWidth = 3f
        // Under STROKE style the 3 px line is centred on the rectangle's edge, so about 1.5 px of
        // it falls inside the 16 px margin.
        canvas.drawRect(margin, margin, w - margin, h - margin, linePaint)
    }

    private fun drawCrosshair(canvas: Canvas, w: Float, h: Float) {
        linePaint.strokeWidth = 2f
        val cx = w / 2
        val cy = h / 2
        // On 1080x1920, size is 270, so each line spans 540 px and the ring radius is 108.
        val size = min(w, h) * 0.25f
        // Horizontal
        canvas.drawLine(cx - size, cy, cx + size, cy, linePaint)
        // Vertical
        canvas.drawLine(cx, cy - size, cx, cy + size, linePaint)
        // Circle
        canvas.drawCircle(cx, cy, size * 0.4f, linePaint)
    }

    private fun drawQrSquare(canvas: Canvas, w: Float, h: Float) {
        // Sized from the shorter side so the frame stays square. On 1080x1920 it is 702 px at left
        // 189, top 609, with 105.3 px corner arms.
        val size = min(w, h) * 0.65f
        val left = (w - size) / 2
        val top = (h - size) / 2
        val right = left + size
        val bottom = top + size
        val cornerLen = size * 0.15f
        linePaint.strokeWidth = 5f
        // Top-left
        canvas.drawLine(left, top, left + cornerLen, top, linePaint)
        canvas.drawLine(left, top, left, top + cornerLen, linePaint)
        // Top-right
        canvas.drawLine(right - cornerLen, top, right, top, linePaint)
        canvas.drawLine(right, top, right, top + cornerLen, linePaint)
        // Bottom-left
        canvas.drawLine(left, bottom - cornerLen, left, bottom, linePaint)
        canvas.drawLine(left, bottom, left + cornerLen, bottom, linePaint)
        // Bottom-right
        canvas.drawLine(right - cornerLen, bottom, right, bottom, linePaint)
        canvas.drawLine(right, bottom - cornerLen, right, bottom, linePaint)
    }

    private fun drawBarcode1d(canvas: Canvas, w: Float, h: Float) {
        // Draw corner brackets around a wide, short box for barcodes
        val boxW = w * 0.75f
        // On 1080x1920 the box is 810x345.6 at left 135, top 787.2. The corners are 0.3 of the
        // height (103.68 px), so they stay short on the thin box.
        val boxH = h * 0.18f
        val left = (w - boxW) / 2
        val top = (h - boxH) / 2
        val right = left + boxW
        val bottom = top + boxH
        val cornerLen = boxH * 0.3f
        linePaint.strokeWidth = 4f
        // Top-left
        canvas.drawLine(left, top, left + cornerLen, top, linePaint)
        canvas.drawLine(left, top, left, top + cornerLen, linePaint)
        // Top-right
        canvas.drawLine(right - cornerLen, top, right, top, linePaint)
        canvas.drawLine(right, top, right, top + cornerLen, linePaint)
        // Bottom-left
        canvas.drawLine(left, bottom - cornerLen, left, bottom, linePaint)
        canvas.drawLine(left, bottom, left + cornerLen, bottom, linePaint)
        // Bottom-right
        canvas.drawLine(right - cornerLen, bottom, right, bottom, linePaint)
        canvas.drawLine(right, bottom - cornerLen, right, bottom, linePaint)
    }

}

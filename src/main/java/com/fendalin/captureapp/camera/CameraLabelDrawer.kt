/*
 * Burns caption text into a saved JPEG and writes the result back over the same file. Each public
 * entry point runs the same pipeline: check the input, decode the file, turn the pixels upright
 * from the EXIF orientation, draw a translucent box with text onto a mutable copy, then save
 * through a temp file. The three public methods differ only in their drawing helper. The first
 * places the box at a named corner. The other two take clamped pixel coordinates and a list of
 * lines, and the last also adds colours and an optional border. The object holds no state between
 * calls; the constants are shared by all helpers.
 */
package com.fendalin.captureapp.camera

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.util.Log
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileOutputStream

object CameraLabelDrawer {
    /**
     * Padding, margin, text size and shadow offset are in bitmap pixels, so the label looks
     * smaller on high-resolution photos than on small ones.
     */
    private const val LABEL_PADDING = 16f
    private const val LABEL_MARGIN = 8f
    private const val LABEL_TEXT_SIZE = 24f
    /**
     * Alpha 200 of 255 keeps the box translucent, so the photo shows faintly behind the text.
     */
    private val BACKGROUND_COLOR = Color.argb(200, 0, 0, 0)
    private const val TEXT_COLOR = Color.WHITE
    private val SHADOW_COLOR = Color.argb(100, 0, 0, 0)
    private const val SHADOW_OFFSET = 2f

    // Mutable copy keeping the source config, ARGB_8888 when the config is unknown
    private fun mutableCopy(bitmap: Bitmap): Bitmap =
        bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, true)

    // Read EXIF orientation and return rotation degrees to apply
    private fun getExifRotationDegrees(imageFile: File): Int {
        // Any failure while reading the tag is logged and treated as 0 degrees, so the image is
        // labelled as decoded rather than rejected.
        return try {
            val exif = ExifInterface(imageFile.absolutePath)
            val orientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )
            // Only the three pure rotations are mapped. Mirrored and transposed orientations fall
            // to the else branch and get 0, so they are left uncorrected.
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        } catch (e: Exception) {
            Log.w("CameraLabelDrawer", "Failed to read EXIF orientation: ${e.message}")
            0
        }
    }

    // Rotate bitmap by degrees; returns the original bitmap if rotation fails
    private fun rotateBitmap(bitmap: Bitmap, degrees: Int): Bitmap {
        // The callers compare the result with the input by identity. Returning the same instance
        // here and on failure tells them there is nothing new to recycle.
        if (degrees == 0) return bitmap
        return try {
            val matrix = Matrix().apply {
                postRotate(degrees.toFloat())
            }
            // The rotation matrix swaps width and height for 90 and 270 degrees. Filtering is on
            // so the resampled pixels are smoothed.
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        } catch (e: Exception) {
            Log.w("CameraLabelDrawer", "Failed to rotate bitmap: ${e.message}")
            bitmap
        }
    }

    // Writes the JPEG to a sibling temp file and replaces imageFile only when encoding succeeded
    private fun saveJpeg(bitmap: Bitmap, imageFile: File): Boolean {
        // Writing beside the target means a failed or partial encode never truncates the original
        // photo.
        val tmp = File(imageFile.absolutePath + ".tmp")
        var ok = false
        try {
            // `use` closes the stream before the rename. The `&&` skips the rename when compress
            // reports failure. An exception from either step propagates to the caller's catch
            // after the finally block runs.
            ok = FileOutputStream(tmp).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)
            } && tmp.renameTo(imageFile)
        } finally {
            // Removes the leftover temp file on a false result or an exception. After a successful
            // rename there is nothing left to delete.
            if (!ok) tmp.delete()
        }
        return ok
    }

    /**
     * Draws the label and an optional location line inside one box at a named corner. Any position
     * string other than the three named ones falls to bottom-right.
     */
    private fun drawLabelsOnBitmap(
        originalBitmap: Bitmap,
        label: String,
        location: String? = null,
        position: String = "bottom-right"
    ): Bitmap {
        val mutableBitmap = mutableCopy(originalBitmap)
        val canvas = Canvas(mutableBitmap)
        
        val textPaint = Paint().apply {
            color = TEXT_COLOR
            textSize = LABEL_TEXT_SIZE
            isAntiAlias = true
            setShadowLayer(SHADOW_OFFSET, SHADOW_OFFSET, SHADOW_OFFSET, SHADOW_COLOR)
        }
        
        val bgPaint = Paint().apply {
            color = BACKGROUND_COLOR
            isAntiAlias = true
        }
        
        // Calculate sizes and positions
        val bounds = Rect()
        // getTextBounds measures the ink of the actual glyphs, so the box height depends on the
        // characters. A label without descenders yields a shorter box than one with "g" or "y".
        textPaint.getTextBounds(label, 0, label.length, bounds)
        val labelWidth = bounds.width()
        val labelHeight = bounds.height()
        
        // One padding on each side of the label. For a label measuring 100 by 18, this gives 132
        // by 50.
        var totalHeight = labelHeight + (LABEL_PADDING * 2)
        var totalWidth = labelWidth + (LABEL_PADDING * 2)
        
        // Calculate location text bounds if provided
        val locationLines = mutableListOf<String>()
        // The location adds its own height plus one padding, and it is the only extra line queued
        // for drawing.
        if (!location.isNullOrBlank()) {
            locationLines.add(location)
            textPaint.getTextBounds(location, 0, location.length, bounds)
            totalHeight += bounds.height() + LABEL_PADDING
        }
        // Width also accounts for a blank (but non-null) location
        if (location != null) {
            // A non-null but blank location is still measured for width even though it is never
            // drawn.
            textPaint.getTextBounds(location, 0, location.length, bounds)
            totalWidth = maxOf(totalWidth, bounds.width() + (LABEL_PADDING * 2))
        }
        
        // Calculate position based on position parameter
        val (x, y) = when (position) {
            "top-left" -> Pair(LABEL_MARGIN, LABEL_MARGIN)
            "top-right" -> Pair(
                mutableBitmap.width - totalWidth - LABEL_MARGIN,
                LABEL_MARGIN
            )
            "bottom-left" -> Pair(
                LABEL_MARGIN,
                mutableBitmap.height - totalHeight - LABEL_MARGIN
            )
            else -> Pair( // bottom-right (default)
                mutableBitmap.width - totalWidth - LABEL_MARGIN,
                mutableBitmap.height - totalHeight - LABEL_MARGIN
            )
        }
        
        // Draw background rectangle
        canvas.drawRect(
            x,
            y,
            x + totalWidth,
            y + totalHeight,
            bgPaint
        )
        
        // Draw label text
        var currentY = y + LABEL_PADDING + labelHeight
        // Worked position for a 132 by 50 box on a 1000 by 800 bitmap at bottom-right: x = 1000 -
        // 132 - 8 = 860 and y = 800 - 50 - 8 = 742. The first baseline sits at 742 + 16 + 18.
        // Nothing clamps these values, so a box larger than the bitmap starts at a negative
        // coordinate.
        val textX = x + LABEL_PADDING
        canvas.drawText(label, textX, currentY, textPaint)
        
        // Moves to the next baseline using the label's height, not the location's measured height.
        currentY += labelHeight + LABEL_PADDING
        
        // Draw location text
        locationLines.forEach { line ->
            canvas.drawText(line, textX, currentY, textPaint)
            // The step after the last line has no effect on the drawing.
            currentY += labelHeight + LABEL_PADDING
        }
        
        return mutableBitmap
    }

    /**
     * Stacks the label, a non-blank address and coordinates, then each non-blank extra line. They
     * go into one box whose top-left corner is a requested pixel position kept inside the bitmap.
     */
    private fun drawLabelsOnBitmapWithCoordinates(
        originalBitmap: Bitmap,
        label: String,
        address: String? = null,
        coordinates: String? = null,
        textSize: Float = LABEL_TEXT_SIZE,
        positionX: Int = 0,
        positionY: Int = 0,
        additionalLines: List<String> = emptyList()
    ): Bitmap {
        val mutableBitmap = mutableCopy(originalBitmap)
        val canvas = Canvas(mutableBitmap)
        
        val textPaint = Paint().apply {
            color = TEXT_COLOR
            this.textSize = textSize
            isAntiAlias = true
            setShadowLayer(SHADOW_OFFSET, SHADOW_OFFSET, SHADOW_OFFSET, SHADOW_COLOR)
        }
        
        val bgPaint = Paint().apply {
            color = BACKGROUND_COLOR
            isAntiAlias = true
        }
        
        // The label is always the first element, so allLines and lineHeights are never empty and
        // index 0 below is valid.
        val allLines = mutableListOf(label)
        if (!address.isNullOrBlank()) allLines.add(address)
        if (!coordinates.isNullOrBlank()) allLines.add(coordinates)
        allLines.addAll(additionalLines.filter { it.isNotBlank() })
        
        var maxWidth = 0
        var totalHeight = 0
        val lineHeights = mutableListOf<Int>()
        
        // Each line contributes its own ink height plus one padding. The padding added afterwards
        // closes the bottom, so every gap between lines equals the padding.
        allLines.forEach { line ->
            val bounds = Rect()
            textPaint.getTextBounds(line, 0, line.length, bounds)
            maxWidth = maxOf(maxWidth, bounds.width())
            lineHeights.add(bounds.height())
            totalHeight += bounds.height() + LABEL_PADDING.toInt()
        }
        
        totalHeight += LABEL_PADDING.toInt()
        maxWidth += (LABEL_PADDING * 2).toInt()
        
        // Clamps the box into the bitmap. For width 500, box width 132 and requested x 450, x
        // becomes 368. When the box is wider than the bitmap, the upper bound is forced to 0, so x
        // is 0 and the box overflows to the right.
        val x = positionX.coerceIn(0, (mutableBitmap.width - maxWidth).coerceAtLeast(0))
        val y = positionY.coerceIn(0, (mutableBitmap.height - totalHeight).coerceAtLeast(0))
        
        canvas.drawRect(x.toFloat(), y.toFloat(), (x + maxWidth).toFloat(), (y + totalHeight).toFloat(), bgPaint)
        
        // The baseline of the first line sits one padding plus that line's height below the box
        // top. Each later line moves down by the previous line's height plus padding.
        var currentY = y + LABEL_PADDING + lineHeights[0]
        val textX = x + LABEL_PADDING
        
        allLines.forEachIndexed { index, line ->
            canvas.drawText(line, textX, currentY, textPaint)
            // Skipping the step after the last line keeps currentY on the final baseline.
            if (index < allLines.size - 1) {
                currentY += lineHeights[index] + LABEL_PADDING
            }
        }
        
        return mutableBitmap
    }

    /**
     * Same layout and clamping as the coordinate variant, with caller-chosen text and background
     * colours and an optional outline drawn in the text colour.
     */
    private fun drawLabelsWithStyling(
        originalBitmap: Bitmap,
        label: String,
        address: String? = null,
        coordinates: String? = null,
        textSize: Float = LABEL_TEXT_SIZE,
        positionX: Int = 0,
        positionY: Int = 0,
        borderEnabled: Boolean = false,
        borderWidth: Int = 2,
        backgroundColor: Int = 0xCC000000.toInt(),
        textColor: Int = Color.WHITE,
        additionalLines: List<String> = emptyList()
    ): Bitmap {
        val mutableBitmap = mutableCopy(originalBitmap)
        val canvas = Canvas(mutableBitmap)
        
        val textPaint = Paint().apply {
            color = textColor
            this.textSize = textSize
            isAntiAlias = true
            setShadowLayer(SHADOW_OFFSET, SHADOW_OFFSET, SHADOW_OFFSET, SHADOW_COLOR)
        }
        
        val bgPaint = Paint().apply {
            color = backgroundColor
            isAntiAlias = true
        }
        
        // STROKE style centres the line on the rectangle edge, which is why the outline rectangle
        // below is inset by half the width.
        val borderPaint = Paint().apply {
            color = textColor
            strokeWidth = borderWidth.toFloat()
            style = Paint.Style.STROKE
            isAntiAlias = true
        }
        
        val allLines = mutableListOf(label)
        if (!address.isNullOrBlank()) allLines.add(address)
        if (!coordinates.isNullOrBlank()) allLines.add(coordinates)
        allLines.addAll(additionalLines.filter { it.isNotBlank() })
        
        var maxWidth = 0
        var totalHeight = 0
        val lineHeights = mutableListOf<Int>()
        
        allLines.forEach { line ->
            val bounds = Rect()
            textPaint.getTextBounds(line, 0, line.length, bounds)
            maxWidth = maxOf(maxWidth, bounds.width())
            lineHeights.add(bounds.height())
            totalHeight += bounds.height() + LABEL_PADDING.toInt()
        }
        
        totalHeight += LABEL_PADDING.toInt()
        maxWidth += (LABEL_PADDING * 2).toInt()
        
        val x = positionX.coerceIn(0, (mutableBitmap.width - maxWidth).coerceAtLeast(0))
        val y = positionY.coerceIn(0, (mutableBitmap.height - totalHeight).coerceAtLeast(0))
        
        canvas.drawRect(x.toFloat(), y.toFloat(), (x + maxWidth).toFloat(), (y + totalHeight).toFloat(), bgPaint)
        
        // A border width of 0 or less skips the outline even when enabled. Integer halving insets
        // a width of 2 or 3 by 1 pixel, keeping most of the stroke inside the box.
        if (borderEnabled && borderWidth > 0) {
            canvas.drawRect(
                (x + borderWidth / 2).toFloat(),
                (y + borderWidth / 2).toFloat(),
                (x + maxWidth - borderWidth / 2).toFloat(),
                (y + totalHeight - borderWidth / 2).toFloat(),
                borderPaint
            )
        }
        
        // lineHeights has one entry per drawn line, and the label at index 0 always exists.
        var currentY = y + LABEL_PADDING + lineHeights[0]
        val textX = x + LABEL_PADDING
        
        allLines.forEachIndexed { index, line ->
            canvas.drawText(line, textX, currentY, textPaint)
            if (index < allLines.size - 1) {
                currentY += lineHeights[index] + LABEL_PADDING
            }
        }
        
        return mutableBitmap
    }
    
    /**
     * Returns false without drawing for a missing file, a blank label, an undecodable image, or
     * any exception. It returns true only after the labelled JPEG has replaced the file.
     */
    fun drawLabelOnImage(
        imageFile: File,
        label: String,
        location: String? = null,
        position: String = "bottom-right"
    ): Boolean {
        return try {
            // Returning from inside try exits the method directly with false.
            if (!imageFile.exists() || label.isBlank()) {
                return false
            }
            
            // Decode bitmap
            var originalBitmap = BitmapFactory.decodeFile(imageFile.absolutePath) ?: return false

            // Apply EXIF rotation so output matches viewer orientation
            val rotationDegrees = getExifRotationDegrees(imageFile)
            // Rotation is baked into the pixels before drawing, so the label's corner matches the
            // picture as a viewer shows it.
            if (rotationDegrees != 0) {
                val rotated = rotateBitmap(originalBitmap, rotationDegrees)
                // Only a distinct rotated bitmap replaces the decoded one. When rotateBitmap hands
                // back its input, that bitmap stays in use and is not recycled.
                if (rotated != originalBitmap) {
                    originalBitmap.recycle()
                    originalBitmap = rotated
                }
            }

            // Create a mutable copy for drawing, then draw labels
            val bitmapWithLabels = drawLabelsOnBitmap(
                originalBitmap,
                label,
                location,
                position
            )

            // Save
            val saved = saveJpeg(bitmapWithLabels, imageFile)
            // The drawing helper returned a separate copy, so both bitmaps are recycled once the
            // encoded bytes are on disk.
            originalBitmap.recycle()
            bitmapWithLabels.recycle()

            saved
        } catch (e: Exception) {
            Log.e("CameraLabelDrawer", "drawLabelOnImage failed: ${e.message}", e)
            false
        }
    }

    /**
     * Same pipeline as drawLabelOnImage, with multi-line layout at clamped pixel coordinates.
     */
    fun drawLabelOnImageWithCoordinates(
        imageFile: File,
        label: String,
        address: String? = null,
        coordinates: String? = null,
        textSize: Float = LABEL_TEXT_SIZE,
        positionX: Int = 0,
        positionY: Int = 0,
        additionalLines: List<String> = emptyList()
    ): Boolean {
        return try {
            if (!imageFile.exists() || label.isBlank()) {
                return false
            }
            
            // Decode bitmap
            var originalBitmap = BitmapFactory.decodeFile(imageFile.absolutePath) ?: return false

            // Apply EXIF rotation so output matches viewer orientation
            val rotationDegrees = getExifRotationDegrees(imageFile)
            if (rotationDegrees != 0) {
                val rotated = rotateBitmap(originalBitmap, rotationDegrees)
                if (rotated != originalBitmap) {
                    originalBitmap.recycle()
                    originalBitmap = rotated
                }
            }

            // Create a mutable copy for drawing, then draw labels
            val bitmapWithLabels = drawLabelsOnBitmapWithCoordinates(
                originalBitmap,
                label,
                address,
                coordinates,
                textSize,
                positionX,
                positionY,
                additionalLines
            )

            // Save
            val saved = saveJpeg(bitmapWithLabels, imageFile)
            originalBitmap.recycle()
            bitmapWithLabels.recycle()

            saved
        } catch (e: Exception) {
            Log.e("CameraLabelDrawer", "drawLabelOnImageWithCoordinates failed: ${e.message}", e)
            false
        }
    }

    /**
     * Same pipeline as the coordinate variant, adding colour and border options passed straight to
     * the styling helper.
     */
    fun drawLabelWithStyling(
        imageFile: File,
        label: String,
        address: String? = null,
        coordinates: String? = null,
        textSize: Float = LABEL_TEXT_SIZE,
        positionX: Int = 0,
        positionY: Int = 0,
        borderEnabled: Boolean = false,
        borderWidth: Int = 2,
        backgroundColor: Int = 0xCC000000.toInt(),
        textColor: Int = Color.WHITE,
        additionalLines: List<String> = emptyList()
    ): Boolean {
        return try {
            if (!imageFile.exists() || label.isBlank()) {
                return false
            }
            
            // Decode bitmap
            var originalBitmap = BitmapFactory.decodeFile(imageFile.absolutePath) ?: return false

            // Apply EXIF rotation so output matches viewer orientation
            val rotationDegrees = getExifRotationDegrees(imageFile)
            if (rotationDegrees != 0) {
                val rotated = rotateBitmap(originalBitmap, rotationDegrees)
                if (rotated != originalBitmap) {
                    originalBitmap.recycle()
                    originalBitmap = rotated
                }
            }

            // Create a mutable copy for drawing, then draw labels
            val bitmapWithLabels = drawLabelsWithStyling(
                originalBitmap,
                label,
                address,
                coordinates,
                textSize,
                positionX,
                positionY,
                borderEnabled,
                borderWidth,
                backgroundColor,
                textColor,
                additionalLines
            )

            // Save
            val saved = saveJpeg(bitmapWithLabels, imageFile)
            originalBitmap.recycle()
            bitmapWithLabels.recycle()

            saved
        } catch (e: Exception) {
            Log.e("CameraLabelDrawer", "drawLabelWithStyling failed: ${e.message}", e)
            false
        }
    }
}

/*
 * Corrects a bitmap's orientation using the EXIF orientation tag of the file it came from.
 * rotateImageIfRequired sends the 90, 180 and 270 tags to rotateImage. Every other orientation,
 * including a missing tag that defaults to normal, returns the input bitmap unchanged. rotateImage
 * recycles its input, so after a rotation only the returned bitmap may be used.
 */
package com.ralrevio.wsm.util

import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface
import com.ralrevio.common.log.Log
import java.io.IOException

object UIPhotoUtils {

    val TAG = "UIPhotoUtils"

    /**
     * Rotates the bitmap if required
     */
    fun rotateImageIfRequired(img: Bitmap,
                              imagePath: String?): Bitmap {
        try {
            // imagePath must be non-null. Only an IOException from reading the file is caught, and
            // in that case the original bitmap is returned.
            val ei = ExifInterface(imagePath!!)
            val orientation = ei.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL)

            return when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> rotateImage(
                    img,
                    90)
                ExifInterface.ORIENTATION_ROTATE_180 -> rotateImage(
                    img,
                    180)
                ExifInterface.ORIENTATION_ROTATE_270 -> rotateImage(
                    img,
                    270)
                else -> img
            }
        } catch(e: IOException) {
            Log.e(TAG, "rotateImageIfRequired", e)
            return img
        }
    }

    fun rotateImage(img: Bitmap,
                    degree: Int): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degree.toFloat())
        // Rotating by 90 or 270 swaps the dimensions, so a 400x300 bitmap becomes 300x400. The
        // true argument enables filtering.
        val rotatedImg = Bitmap.createBitmap(img,
                                             0,
                                             0,
                                             img.width,
                                             img.height,
                                             matrix,
                                             true)
        // The input is recycled once the rotated copy exists, so callers must not draw the
        // passed-in bitmap afterwards.
        img.recycle()
        return rotatedImg
    }
}

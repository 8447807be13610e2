package com.oblenix.lib_facepass.camera

import android.graphics.Bitmap
import android.graphics.Matrix

object ImageUtil {

    /**
     * A new bitmap: the given one turned clockwise by degrees.
     */
    fun getRotateBitmap(bitmap: Bitmap, degrees: Int): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degrees.toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}

package com.oblenix.lib_facepass.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import com.oblenix.lib_facepass.model.FeedFrameModel

/**
 * A transparent view laid over the camera preview; it draws the face rectangles it is given, in
 * its own coordinates.
 */
class FaceView(context: Context) : View(context) {

    private val paint = Paint().apply {
        color = Color.GREEN
        style = Paint.Style.STROKE
        strokeWidth = 4f
    }

    @Volatile
    private var faces: List<FeedFrameModel> = emptyList()

    /**
     * Replaces the rectangles shown; an empty list clears them. Callable from any thread.
     */
    fun setFaces(list: List<FeedFrameModel>) {
        faces = list
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        faces.forEach { canvas.drawRect(it.rect, paint) }
    }
}

package com.oblenix.faceclass.ui.mycompose

import android.content.Context
import android.graphics.Canvas
import android.util.DisplayMetrics
import android.view.WindowManager
import android.widget.TextView
import com.oblenix.faceclass.util.cache.KeyValueManager

/**
 * The tips bar: one line of text that keeps moving from the right edge of the screen to the left
 * until it has left it, then starts again. It moves the config's textSpeed pixels per frame.
 */
class AutoScrollTextView(context: Context, text: String?) : TextView(context) {

    private var textWidth = 0f
    private var screenWidth = 0f
    private var speed = 0
    private var step = 0f

    private val mover = object : Runnable {
        override fun run() {
            step += speed
            if (step > screenWidth + textWidth) step = 0f
            invalidate()
            postDelayed(this, FRAME_MS)
        }
    }

    init {
        setText(text)
        setSingleLine()
    }

    /**
     * Measures the current text against the screen width and reads the pace from the config.
     */
    fun init(windowManager: WindowManager) {
        val metrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        windowManager.defaultDisplay.getMetrics(metrics)
        screenWidth = metrics.widthPixels.toFloat()
        textWidth = paint.measureText(text.toString())
        speed = KeyValueManager.config.textSpeed
    }

    fun startScroll() {
        removeCallbacks(mover)
        post(mover)
    }

    override fun onDraw(canvas: Canvas) {
        paint.color = currentTextColor
        val baseline = (height - paint.ascent() - paint.descent()) / 2
        canvas.drawText(text.toString(), screenWidth - step, baseline, paint)
    }

    private companion object {
        const val FRAME_MS = 20L
    }
}

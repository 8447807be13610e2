package com.oblenix.faceclass.ui.compose

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

internal object UnreadDot : Function1<DrawScope, Unit> {
    override fun invoke(canvas: DrawScope) {
        // A center at y -50 with radius 10 puts the red dot entirely above the canvas top.
        canvas.drawCircle(
            color = Color.Red,
            radius = 10f,
            center = Offset(80f, -50f),
        )
    }
}

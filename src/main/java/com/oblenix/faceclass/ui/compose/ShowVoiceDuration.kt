package com.oblenix.faceclass.ui.compose

import androidx.compose.runtime.MutableState

internal class ShowVoiceDuration(
    private val voiceDurationState: MutableState<String>,
) : Function1<Int, Unit> {
    override fun invoke(it: Int) {
        // Appends an s suffix to seconds. For example, 12 becomes "12s".
        voiceDurationState.value = "${it}s"
    }
}

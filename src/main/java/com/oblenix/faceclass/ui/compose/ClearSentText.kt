package com.oblenix.faceclass.ui.compose

import androidx.compose.runtime.MutableState

internal class ClearSentText(
    private val msgTextValState: MutableState<String>,
) : Function1<Boolean, Unit> {
    /**
     * Clears the input only when true. False leaves the text unchanged.
     */
    override fun invoke(it: Boolean) {
        if (it) {
            msgTextValState.value = ""
        }
    }
}

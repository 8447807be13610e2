package com.oblenix.faceclass.ui.compose

import androidx.compose.runtime.MutableState

import coil.compose.AsyncImagePainter

internal class MarkPicLoaded(
    private val picLoadState: MutableState<Boolean>,
) : Function1<AsyncImagePainter.State.Success, Unit> {
    override fun invoke(it: AsyncImagePainter.State.Success) {
        // Sets the flag that picture taps depend on. Nothing here sets it back to false.
        picLoadState.value = true
    }
}

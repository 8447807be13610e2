package com.oblenix.faceclass.ui.compose

import androidx.compose.runtime.MutableState

import com.oblenix.faceclass.viewmodels.MessageViewModel

internal class EnlargeLoadedPic(
    private val msgViewModel: MessageViewModel,
    private val picUrl: String,
    private val picLoadState: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        // Invoking does nothing until the image has loaded. Only then is the URL posted.
        if (picLoadState.value)
            msgViewModel.msgPicUrl.postValue(picUrl)
    }
}

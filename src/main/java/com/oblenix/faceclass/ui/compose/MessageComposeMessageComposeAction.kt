package com.oblenix.faceclass.ui.compose

internal object MessageComposeMessageComposeAction : Function0<Unit> {
    /**
     * Always a no-op. Invoking it changes no state.
     */
    override fun invoke() {}
}

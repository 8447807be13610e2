package com.oblenix.faceclass.ui.compose

internal object NoOpClick : Function0<Unit> {
    /**
     * Always a no-op. Invoking it changes no state.
     */
    override fun invoke() {}
}

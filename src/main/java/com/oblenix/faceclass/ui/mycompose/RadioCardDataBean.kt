/*
 * Holds one selector option: its button label and the value reported on click.
 */
package com.oblenix.faceclass.ui.mycompose

data class RadioCardDataBean(
    val name: String = "",
    val value: Int = 1
)

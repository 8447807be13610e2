/*
 * Holds the settings button's content, a composable row lambda drawing the label 设置; it is a var,
 * so it can be replaced.
 */
package com.oblenix.faceclass.ui.navigation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

internal object NavigationHostSingletons {
    // Content of the settings button
    internal var settingsButtonText: @Composable RowScope.() -> Unit = {
        Text("设置")
    }
}

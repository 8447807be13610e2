package com.oblenix.faceclass

import androidx.compose.runtime.Composable
import com.oblenix.faceclass.ui.navigation.NavigationHost
import com.oblenix.faceclass.ui.theme.TerminalTheme

/**
 * The whole kiosk screen that MainActivity shows: the routed screens in the app's theme.
 */
@Composable
fun KioskScreen() {
    TerminalTheme {
        NavigationHost()
    }
}

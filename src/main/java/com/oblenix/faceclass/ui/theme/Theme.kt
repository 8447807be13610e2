/*
 * Builds the app's Material theme by choosing the dark or light color palette and passing it, with
 * the shared typography and shapes, to MaterialTheme for the wrapped content.
 */
package com.oblenix.faceclass.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable

private val DarkColorPalette = darkColors(
    primary = Purple200,
    primaryVariant = Purple700,
    secondary = Teal200
)

/**
 * ThemeColor fills primary, variant and secondary; every other color keeps the lightColors
 * defaults.
 */
private val LightColorPalette = lightColors(
    primary = ThemeColor,
    primaryVariant = ThemeColor,
    secondary = ThemeColor

)

@Composable
fun TerminalTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable() () -> Unit
) {
    // Follows the system setting unless the caller passes darkTheme.
    val colors = if (darkTheme) {
        DarkColorPalette
    } else {
        LightColorPalette
    }

    MaterialTheme(
        colors = colors,
        typography = Typography,
        shapes = Shapes,
        content = content
    )
}

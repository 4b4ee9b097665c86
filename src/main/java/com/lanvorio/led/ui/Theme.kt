/*
 * Wraps composable content in Material 3 theming with one fixed dark color scheme and default
 * typography.
 */
package com.lanvorio.led.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Pairs each background color with its "on" color for readable text; it is the only scheme
 * applied, so the system light or dark setting is ignored.
 */
private val Dark = darkColorScheme(
    primary = Color(0xFF5DCAA5),
    onPrimary = Color(0xFF003028),
    secondary = Color(0xFF85B7EB),
    onSecondary = Color(0xFF0B2233),
    background = Color(0xFF101312),
    onBackground = Color(0xFFE6EDEA),
    surface = Color(0xFF161A19),
    onSurface = Color(0xFFE6EDEA),
    surfaceVariant = Color(0xFF1F2524),
    onSurfaceVariant = Color(0xFFA8B4B0),
    error = Color(0xFFF09595),
    onError = Color(0xFF501313),
)

@Composable
fun TetrisLedTheme(content: @Composable () -> Unit) {
    // Typography() keeps the Material 3 defaults, so only colors are customized.
    MaterialTheme(colorScheme = Dark, typography = Typography(), content = content)
}

/*
 * Defines the app's colours, the light and dark Material colour schemes, and the theme wrapper
 * that every screen is drawn inside. TaskFlowTheme picks a scheme from the dark flag, forces
 * right-to-left layout and applies fixed corner shapes. The status colours and lower-case aliases
 * are plain values that screens import directly.
 */
package com.cyronia.taskflow.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

/**
 * This is the shared palette. The light scheme is built from these values, and screens also use
 * several of them directly.
 */
val PrimaryBlue = Color(0xFF006194)
val PrimaryBlueContainer = Color(0xFFD1E4FF)
val OnPrimaryBlue = Color(0xFFFFFFFF)
val SurfaceLight = Color(0xFFF8F9FA)
val SurfaceCardLight = Color(0xFFFFFFFF)
val TextPrimary = Color(0xFF1E293B)
val TextSecondary = Color(0xFF64748B)
val DividerColor = Color(0xFFE2E8F0)

/**
 * These status colors are outside the color scheme, so they do not switch with dark mode.
 */
val UrgentRed = Color(0xFFDC2626)
/**
 * The detail test finds urgent badges by looking for an exact pixel of this colour, read through
 * the urgentRedBg alias, so it follows any change made here.
 */
val UrgentRedBg = Color(0xFFFEF2F2)
val DoneGreen = Color(0xFF16A34A)
val DoneGreenBg = Color(0xFFF0FDF4)
val GoogleDocsBlue = Color(0xFF4285F4)

/**
 * Roles not set here, such as secondary and error, keep the lightColorScheme defaults.
 */
private val LightColorScheme = lightColorScheme(
    primary = PrimaryBlue,
    onPrimary = OnPrimaryBlue,
    primaryContainer = PrimaryBlueContainer,
    onPrimaryContainer = Color(0xFF001D32),
    surface = SurfaceLight,
    onSurface = TextPrimary,
    surfaceVariant = SurfaceCardLight,
    onSurfaceVariant = TextSecondary,
    outline = DividerColor
)

/**
 * Outline and onPrimaryContainer are not set, so dark mode uses darkColorScheme defaults rather
 * than DividerColor and the light container text.
 */
private val DarkColorScheme = darkColorScheme(
    primary = Color(0xFF90CAF9),
    onPrimary = Color(0xFF0D47A1),
    primaryContainer = Color(0xFF1565C0),
    surface = Color(0xFF121212),
    onSurface = Color(0xFFE0E0E0),
    surfaceVariant = Color(0xFF1E1E1E),
    onSurfaceVariant = Color(0xFFAAAAAA)
)

/**
 * Only the small, medium and large shapes are set, so extraSmall and extraLarge keep the Material
 * defaults. The right-to-left direction is provided to all content, whatever the device locale.
 */
@Composable
fun TaskFlowTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // The darkTheme default follows the system setting. An explicit argument overrides it.
    val scheme = if (darkTheme) DarkColorScheme else LightColorScheme
    // The whole app is laid out right-to-left
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        // MaterialTheme is nested inside the RTL provider so Material components also mirror start
        // and end padding and alignment.
        MaterialTheme(
            colorScheme = scheme,
            shapes = Shapes(
                small = RoundedCornerShape(8.dp),
                medium = RoundedCornerShape(16.dp),
                large = RoundedCornerShape(24.dp)
            ),
            content = content
        )
    }
}

// Lower-case names under which the screens and components import the colours above. Their JVM getters
// would clash with the PascalCase ones, hence the JvmName.
@get:JvmName("primaryBlueAlias")
val primaryBlue = PrimaryBlue
/**
 * Each alias is its own top-level val copied from the PascalCase value, so both names give the
 * same Color. DoneGreenBg and GoogleDocsBlue have no alias, and GoogleDocsBlue is imported under
 * its own name.
 */
@get:JvmName("primaryBlueContainerAlias")
val primaryBlueContainer = PrimaryBlueContainer
@get:JvmName("textPrimaryAlias")
val textPrimary = TextPrimary
@get:JvmName("textSecondaryAlias")
val textSecondary = TextSecondary
@get:JvmName("dividerColorAlias")
val dividerColor = DividerColor
@get:JvmName("urgentRedAlias")
val urgentRed = UrgentRed
@get:JvmName("urgentRedBgAlias")
val urgentRedBg = UrgentRedBg
@get:JvmName("doneGreenAlias")
val doneGreen = DoneGreen

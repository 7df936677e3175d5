/*
 * Once per host View, after composition, hides the dialog window's status and navigation bars and
 * lets a swipe show them briefly.
 */
package com.galvotia.player.ui.common

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

// Hides the system bars of the dialog window that hosts this composable.
@Composable
fun HideSystemBarsInDialog() {
    val view = LocalView.current
    LaunchedEffect(view) {
        // Outside a dialog the parent is not a DialogWindowProvider, so nothing changes.
        val window = (view.parent as? DialogWindowProvider)?.window
        if (window != null) {
            val controller = WindowInsetsControllerCompat(window, view)
            controller.hide(WindowInsetsCompat.Type.systemBars())
            // Bars shown by a swipe appear only for a short time and then hide again.
            controller.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }
}

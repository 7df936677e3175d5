package com.galvotia.player.ui.live

import androidx.compose.ui.focus.FocusRequester
import com.galvotia.player.ui.common.CategoryHideState
import kotlinx.coroutines.delay

// After the drawer has been exited, focuses the drawer itself when no row focus is pending.
internal suspend fun hideDrawerFocusFallback(
    drawerHide: CategoryHideState,
    drawerFocusRequester: FocusRequester,
) {
    // Does nothing until the drawer has been exited at least once.
    if (drawerHide.exits == 0) return
    delay(120L)
    // A pending row target means focusDrawerRow owns focus.
    if (drawerHide.focusAfter == null) {
        try {
            drawerFocusRequester.requestFocus()
        } catch (e: Throwable) {
        }
    }
}

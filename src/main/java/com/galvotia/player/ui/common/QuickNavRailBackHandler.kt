package com.galvotia.player.ui.common

import android.view.KeyEvent
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.ui.input.key.KeyEvent as ComposeKeyEvent

/**
 * Key handler of the [QuickNavRail] box: D-pad right sends focus back to the
 * [NavRailFocus.returnTarget] remembered when the rail was entered.
 */
internal class QuickNavRailBackHandler(
    private val boxScope: BoxScope,
) : (ComposeKeyEvent) -> Boolean {
    override fun invoke(keyEvent: ComposeKeyEvent): Boolean {
        val event = keyEvent.nativeKeyEvent
        val returnTo = NavRailFocus.returnTarget
        if (returnTo != null && event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.action == KeyEvent.ACTION_DOWN) {
            // Cleared before the request, so the target is used only once, even if focusing fails.
            NavRailFocus.returnTarget = null
            // Consumed only when requestFocus did not throw. Otherwise the right key passes on.
            return runCatching { returnTo.requestFocus() }.isSuccess
        }
        return false
    }
}

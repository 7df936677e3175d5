package com.galvotia.player.ui.live

import androidx.compose.runtime.DisposableEffectResult

private class LiveSelectionDisposable : DisposableEffectResult {
    /**
     * Drops pending actions, closes the picker and clears undo on exit.
     */
    override fun dispose() {
        LiveChannelActions.pending = null
        UserCategoryActions.pending = null
        PrivateCategoryUi.closePicker(false, false)
        PrivateCategoryUi.undo = null
    }
}

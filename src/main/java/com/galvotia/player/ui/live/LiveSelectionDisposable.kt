package com.galvotia.player.ui.live

import androidx.compose.runtime.DisposableEffectResult

private class LiveSelectionDisposable : DisposableEffectResult {
    /**
     * Drops pending actions, closes the picker and clears undo on exit.
     */
    override fun dispose() {
        LiveChannelActions.setPending(null)
        UserCategoryActions.setPending(null)
        PrivateCategoryUi.closePicker(false, false)
        PrivateCategoryUi.setUndo(null)
    }
}

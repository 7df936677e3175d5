package com.galvotia.player.ui.live

import androidx.compose.foundation.lazy.LazyListState

// Scrolls so that the playing channel sits one row below the top; scroll failures are ignored.
internal suspend fun scrollToPlayingChannel(
    playingIndexInDrawer: Int,
    drawerListState: LazyListState,
) {
    // A negative index skips scrolling entirely.
    if (playingIndexInDrawer >= 0) {
        runCatching {
            // Index 5 scrolls to 4; index 0 stays at 0, not -1.
            drawerListState.scrollToItem(if (playingIndexInDrawer > 0) playingIndexInDrawer - 1 else 0)
        }
    }
}

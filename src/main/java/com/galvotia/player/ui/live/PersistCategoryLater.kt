package com.galvotia.player.ui.live

import android.content.Context
import com.galvotia.player.data.settings.SettingsStore
import kotlinx.coroutines.delay

/** Persist the chosen Live category after a short delay, skipping the write when it is unchanged. */
suspend fun persistCategoryLater(categoryId: String, panelContext: Context) {
    // Waits 700 ms so quick category changes do not each trigger a write. If this coroutine is
    // cancelled during the delay, nothing is written.
    delay(700)
    // Compares against the stored value so an unchanged category causes no settings update.
    if (SettingsStore.current.lastLiveCategory != categoryId) {
        SettingsStore.update(panelContext) { it.copy(lastLiveCategory = categoryId) }
    }
}

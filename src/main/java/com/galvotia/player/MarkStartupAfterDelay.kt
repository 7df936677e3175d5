package com.galvotia.player

import com.galvotia.player.data.settings.SettingsStore
import kotlinx.coroutines.delay

// Startup counts as successful once the app has stayed up for four seconds.
suspend fun markStartupAfterDelay(activity: MainActivity) {
  delay(4000);
  // Not reached if the coroutine is cancelled within those four seconds.
  SettingsStore.markStartupSuccessful(activity)
}

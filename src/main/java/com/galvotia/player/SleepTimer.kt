package com.galvotia.player

import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.ui.common.IdleTracker
import kotlinx.coroutines.delay

// Polls the idle time every 30 seconds; once the user has been idle for sleepMinutes,
// the sleep timer setting is reset and the app closes its task.
suspend fun runSleepTimer(sleepMinutes: Int, activity: MainActivity) {
  // Zero or negative means off.
  if ((sleepMinutes <= 0)) { return }
  delay(30000);
  while (true) {
    // Long math avoids overflow; 30 minutes = 1,800,000 ms, noticed up to 30 s late.
    if ((IdleTracker.INSTANCE.idleMs >= (sleepMinutes * 60000L))) {
      SettingsStore.update(activity) {
        it.copy(sleepTimerMinutes = 0)
      };
      activity.finishAndRemoveTask();
      return
    }
    delay(30000);
  }
}

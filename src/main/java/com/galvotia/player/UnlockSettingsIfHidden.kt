package com.galvotia.player

import androidx.compose.runtime.MutableState

// Settings are locked again as soon as the settings screen is hidden.
suspend fun unlockSettingsIfHidden(showSettings: MutableState<Boolean>, settingsUnlocked: MutableState<Boolean>) {
  // While the screen is shown, the unlocked flag is left as is.
  if (!showSettings.value) { settingsUnlocked.value = false }
}

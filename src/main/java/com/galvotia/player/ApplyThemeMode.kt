package com.galvotia.player

import com.galvotia.player.data.settings.AppSettings
import com.galvotia.player.data.settings.ThemeMode
import com.galvotia.player.ui.theme.LivaColors

// SYSTEM follows the device's dark mode setting.
suspend fun applyThemeMode(appSettings: AppSettings, systemDark: Boolean) {
  // Any other theme, or SYSTEM on a dark device, leaves light false.
  LivaColors.light = (appSettings.theme == ThemeMode.LIGHT) || ((appSettings.theme == ThemeMode.SYSTEM) && !systemDark)
}

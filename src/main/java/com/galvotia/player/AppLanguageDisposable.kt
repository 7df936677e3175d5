/*
 * Detaches the AppLanguageSwitch.apply callback when its Compose DisposableEffect is disposed.
 */
package com.galvotia.player

import androidx.compose.runtime.DisposableEffectResult
import com.galvotia.player.i18n.AppLanguageSwitch

class AppLanguageDisposable : DisposableEffectResult {
  override fun dispose(): Unit {
    AppLanguageSwitch.apply = null
  }
}

/*
 * Closes the SubtitleTranslator when the Compose effect that owns it leaves composition.
 */
package com.galvotia.player.ui.vod

import androidx.compose.runtime.DisposableEffectResult

internal class SubtitleTranslatorDisposable(
    private val translator: SubtitleTranslator,
) : DisposableEffectResult {
    override fun dispose() = translator.close()
}

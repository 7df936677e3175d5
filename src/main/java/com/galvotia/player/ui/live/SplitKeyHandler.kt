/*
 * Serves as a Compose key callback for the split-screen channel. It acts only on a TV device while
 * a split channel is set, its audio side is active and the drawer is closed. Zapping calls
 * zapSplit over effectiveChannels with a step of 1 or -1. Info keys increment a shared tick
 * counter.
 */
package com.galvotia.player.ui.live

import android.view.KeyEvent
import androidx.compose.runtime.MutableState
import com.galvotia.player.data.xtream.XtreamLiveChannel

/**
 * Handler de teclas do split. D-pad cima/baixo e teclas de canal/página fazem
 * zapping; OK/ENTER/INFO avançam o strip de info. Retorna true quando consome
 * a key; false permite fluxo normal.
 */
internal class SplitKeyHandler(
    private val isTvDevice: Boolean,
    private val splitChannel: MutableState<XtreamLiveChannel?>,
    private val splitAudioRight: MutableState<Boolean>,
    private val splitDrawerOpen: MutableState<Boolean>,
    private val effectiveChannels: List<XtreamLiveChannel>,
    private val splitInfoTick: MutableState<Int>
) : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {
    /**
     * Unwraps the platform KeyEvent so its action, keyCode and repeatCount can be read.
     */
    override fun invoke(input: androidx.compose.ui.input.key.KeyEvent): Boolean {
        return handleKey(input.nativeKeyEvent)
    }

    private fun handleKey(event: KeyEvent): Boolean {
        if (!isTvDevice) return false
        if (splitChannel.value == null) return false
        // Só intercepta quando o canal SPLIT está com locutor (splitAudioRight=true).
        if (!splitAudioRight.value) return false
        // Drawer aberto: não interfere.
        if (splitDrawerOpen.value) return false
        // A handled key returns true on both down and up, so the up event is consumed too, even
        // though only down acts.
        val isDown = event.action == KeyEvent.ACTION_DOWN
        return when (event.keyCode) {
            android.view.KeyEvent.KEYCODE_DPAD_UP -> {
                if (isDown) zapSplit(effectiveChannels, splitChannel, splitInfoTick, -1)
                true
            }
            android.view.KeyEvent.KEYCODE_DPAD_DOWN -> {
                if (isDown) zapSplit(effectiveChannels, splitChannel, splitInfoTick, 1)
                true
            }
            // Page and channel up step +1, the same as D-pad down; their down keys step -1, the
            // same as D-pad up.
            android.view.KeyEvent.KEYCODE_PAGE_UP,
            android.view.KeyEvent.KEYCODE_CHANNEL_UP -> {
                if (isDown) zapSplit(effectiveChannels, splitChannel, splitInfoTick, 1)
                true
            }
            android.view.KeyEvent.KEYCODE_PAGE_DOWN,
            android.view.KeyEvent.KEYCODE_CHANNEL_DOWN -> {
                if (isDown) zapSplit(effectiveChannels, splitChannel, splitInfoTick, -1)
                true
            }
            android.view.KeyEvent.KEYCODE_DPAD_CENTER,
            android.view.KeyEvent.KEYCODE_ENTER,
            android.view.KeyEvent.KEYCODE_NUMPAD_ENTER,
            android.view.KeyEvent.KEYCODE_INFO -> {
                // A zero repeat count means holding OK advances the tick once, not once per
                // auto-repeat.
                if (isDown && event.repeatCount == 0) {
                    splitInfoTick.value = (splitInfoTick.value + 1)
                }
                true
            }
            else -> false
        }
    }
}

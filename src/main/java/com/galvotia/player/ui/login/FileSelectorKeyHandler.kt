/*
 * Key handler, usable directly as a Compose key callback, that opens the playlist file picker on a
 * confirm key by passing its stored launchers, strings, status state and MIME types to
 * requestThenOpen.
 */
package com.galvotia.player.ui.login

import android.content.Context
import android.view.KeyEvent as AndroidKeyEvent
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent

internal class FileSelectorKeyHandler(
    val context: Context,
    val storagePermission: ActivityResultLauncher<String>,
    val strings: AppStrings,
    val status: MutableState<String?>,
    val playlistMimeTypes: Array<String>,
    val pickerResult: ActivityResultLauncher<Array<String>>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent) : Boolean {
        return handleKey(event)
    }

    fun handleKey(keyEvent: KeyEvent) : Boolean {
        val native = keyEvent.nativeKeyEvent
        return when (native.keyCode) {
            AndroidKeyEvent.KEYCODE_DPAD_CENTER,
            AndroidKeyEvent.KEYCODE_ENTER,
            AndroidKeyEvent.KEYCODE_NUMPAD_ENTER -> {
                // Acting only on key-up opens the picker once per press, while key-down still
                // returns true so the event is consumed.
                if (native.action == AndroidKeyEvent.ACTION_UP) {
                    requestThenOpen(context, storagePermission, strings, status, playlistMimeTypes, pickerResult)
                }
                true
            }
            else -> false
        }
    }
}

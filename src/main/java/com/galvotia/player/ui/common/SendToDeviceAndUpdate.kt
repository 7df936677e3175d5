/*
 * Sends a MAC through the relay on the IO dispatcher, then writes the outcome into the dialog's
 * states back on the caller's context. Success shows the waiting text, stores the send id and
 * counts one more use; failure shows an error, flags it, clears busy and, on a quota error, marks
 * the quota used up.
 */
package com.galvotia.player.ui.common

import android.content.Context
import androidx.compose.runtime.MutableState
import com.galvotia.player.data.settings.PlaylistAccount
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Sends the MAC off the main thread and reflects the outcome in the dialog's state. */
internal suspend fun sendToDeviceAndUpdate(
    texts: RemoteTexts,
    app: Context,
    account: PlaylistAccount,
    mac: String,
    statusDelegate: MutableState<String>,
    sentIdDelegate: MutableState<String?>,
    quotaDelegate: MutableState<RemoteRelay.Quota?>,
    statusErrorDelegate: MutableState<Boolean>,
    busyDelegate: MutableState<Boolean>
) {
    val res = withContext(Dispatchers.IO) {
        sendMacToDevice(app, account, mac)
    }
    when (res) {
        is RemoteRelay.SendResult.Sent -> {
            statusDelegate.value = texts.waiting
            sentIdDelegate.value = res.id
            val quota = quotaDelegate.value
            // An unknown quota stays null; a known 1-of-3 becomes 2-of-3.
            quotaDelegate.value = quota?.copy(used = quota.used + 1)
        }
        is RemoteRelay.SendResult.Failed -> {
            statusDelegate.value = errorText(texts, res.error)
            statusErrorDelegate.value = true
            busyDelegate.value = false
            if (res.error == RemoteRelay.SendError.QUOTA) {
                // With no known quota, Quota(3, 3) is used, so used always ends equal to limit.
                val quota = quotaDelegate.value ?: RemoteRelay.Quota(3, 3)
                quotaDelegate.value = quota.copy(used = quota.limit)
            }
        }
    }
}

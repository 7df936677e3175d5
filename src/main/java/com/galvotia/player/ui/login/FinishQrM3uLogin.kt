/*
 * Completes a QR-delivered login as an M3U playlist: checks the credentials' URL, clears the
 * connecting flag, then finishes with "m3u" in both credential slots or stores the error.
 */
package com.galvotia.player.ui.login

import androidx.compose.runtime.MutableState
import com.galvotia.player.i18n.AppLanguage

internal suspend fun finishQrM3uLogin(
    credentials: QrCredentials,
    language: AppLanguage,
    finishLogin: (String, String, String, String) -> Unit,
    name: String,
    isConnecting: MutableState<Boolean>,
    connectionError: MutableState<String?>,
) {
    val error = m3uError(credentials.url, language)
    setConnecting(isConnecting, false)
    if (error == null) {
        finishLogin(name, credentials.url, "m3u", "m3u")
    } else {
        setConnectionError(connectionError, error)
    }
}

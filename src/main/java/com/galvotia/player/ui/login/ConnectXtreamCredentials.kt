/*
 * Validates already-cleaned Xtream URL, username and password, then clears the connecting flag and
 * either finishes login with those values or stores the returned error.
 */
package com.galvotia.player.ui.login

import androidx.compose.runtime.MutableState
import com.galvotia.player.i18n.AppLanguage

internal suspend fun connectXtreamCredentials(
    cleanUrl: String,
    cleanUsername: String,
    cleanPassword: String,
    language: AppLanguage,
    finishLogin: (String, String, String, String) -> Unit,
    cleanName: String,
    isConnecting: MutableState<Boolean>,
    connectionError: MutableState<String?>,
) {
    // Null is the only result that leads to finishLogin; any string is shown as the error.
    val error = checkXtreamConnection(cleanUrl, cleanUsername, cleanPassword, language)
    setConnecting(isConnecting, false)
    if (error == null) {
        finishLogin(cleanName, cleanUrl, cleanUsername, cleanPassword)
    } else {
        setConnectionError(connectionError, error)
    }
}

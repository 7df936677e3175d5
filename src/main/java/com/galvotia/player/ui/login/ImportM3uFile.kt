/*
 * Imports a picked file via M3uSource.importFile, checks the returned local URL, and finishes
 * login or shows an error.
 */
package com.galvotia.player.ui.login

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.galvotia.player.data.xtream.M3uSource
import com.galvotia.player.i18n.AppLanguage

internal suspend fun importM3uFile(
    language: AppLanguage,
    finishLogin: (String, String, String, String) -> Unit,
    name: String,
    context: Context,
    uri: Uri,
    isConnecting: MutableState<Boolean>,
    connectionError: MutableState<String?>,
) {
    val localUrl = runCatching { M3uSource.importFile(context, uri) }.getOrNull()
    // A thrown or null import becomes the generic "other" error.
    val error = if (localUrl == null) loginError(language, "other") else m3uError(localUrl, language)
    setConnecting(isConnecting, false)
    if (error == null && localUrl != null) {
        // The pending pick in M3uPick is cleared only on success, so a failed import keeps it.
        M3uPick.uri = null
        M3uPick.name = null
        finishLogin(name, localUrl, "m3u", "m3u")
    } else {
        setConnectionError(connectionError, error)
    }
}

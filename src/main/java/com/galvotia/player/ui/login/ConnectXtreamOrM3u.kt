/*
 * Tries a link first as an Xtream account and falls back to treating it as an M3U playlist, so one
 * input serves both kinds of source.
 */
package com.galvotia.player.ui.login

import android.content.Context
import androidx.compose.runtime.MutableState
import com.galvotia.player.data.xtream.M3uSource
import com.galvotia.player.i18n.AppLanguage

internal suspend fun connectXtreamOrM3u(
    context: Context,
    link: String,
    language: AppLanguage,
    finishLogin: (String, String, String, String) -> Unit,
    name: String,
    isConnecting: MutableState<Boolean>,
    connectionError: MutableState<String?>,
) {
    M3uSource.init(context)
    val credentials = M3uSource.xtreamFromUrl(link)
    // If parsing or the Xtream check fails, nothing is reported and the connecting flag stays set;
    // control drops to the M3U path, so only the M3U error reaches the user.
    if (credentials != null) {
        val xtreamError = checkXtreamConnection(credentials.first, credentials.second, credentials.third, language)
        if (xtreamError == null) {
            setConnecting(isConnecting, false)
            finishLogin(name, credentials.first, credentials.second, credentials.third)
            return
        }
    }
    val m3uUrl = M3uSource.forUrl(link)
    val m3uError = m3uError(m3uUrl, language)
    setConnecting(isConnecting, false)
    if (m3uError == null) {
        // The literal "m3u" fills both credential slots for playlist logins.
        finishLogin(name, m3uUrl, "m3u", "m3u")
    } else {
        setConnectionError(connectionError, m3uError)
    }
}

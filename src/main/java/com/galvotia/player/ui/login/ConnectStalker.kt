/*
 * Checks a Stalker portal and MAC pair, then either passes the login to finishLogin tagged
 * "stalker" or records a localized error, clearing the connecting flag first in both cases.
 */
package com.galvotia.player.ui.login

import android.content.Context
import androidx.compose.runtime.MutableState
import com.galvotia.player.data.xtream.M3uSource
import com.galvotia.player.data.xtream.StalkerSource
import com.galvotia.player.i18n.AppLanguage

internal suspend fun connectStalker(
    context: Context,
    portal: String,
    mac: String,
    finishLogin: (String, String, String, String) -> Unit,
    name: String,
    language: AppLanguage,
    isConnecting: MutableState<Boolean>,
    connectionError: MutableState<String?>,
) {
    M3uSource.init(context)
    // A null status means success; any other value is passed to loginError as the reason.
    val status = StalkerSource.checkDetailed(portal, mac)
    setConnecting(isConnecting, false)
    if (status == null) {
        finishLogin(name, StalkerSource.forPortal(portal, mac), mac, "stalker")
    } else {
        setConnectionError(connectionError, loginError(language, status))
    }
}

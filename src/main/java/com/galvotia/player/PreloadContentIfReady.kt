/*
 * Starts ContentPreloader with the application context and the stored server, username and
 * password values, once the splash and the DNS prompt flags are both false.
 */
package com.galvotia.player

import androidx.compose.runtime.MutableState
import com.galvotia.player.ui.common.ContentPreloader

fun preloadContentIfReady(
    activity: MainActivity,
    showSplashDelegate: MutableState<Boolean>,
    dnsPromptDelegate: MutableState<Boolean>,
    serverUrlDelegate: MutableState<String>,
    usernameDelegate: MutableState<String>,
    passwordDelegate: MutableState<String>
) {
    if (MainActivity.showSplashValue(showSplashDelegate)) {
        return
    } else {
        if (MainActivity.dnsPromptValue(dnsPromptDelegate)) {
            return
        } else {
            // The server URL and the username must both contain non-whitespace text. The password
            // is passed as it is, even when blank.
            if (MainActivity.serverUrlValue(serverUrlDelegate).isNotBlank()) {
                if (MainActivity.usernameValue(usernameDelegate).isNotBlank()) {
                    ContentPreloader.start(activity.getApplicationContext(), MainActivity.serverUrlValue(serverUrlDelegate), MainActivity.usernameValue(usernameDelegate), MainActivity.passwordValue(passwordDelegate))
                }
            }
        }
    }
}

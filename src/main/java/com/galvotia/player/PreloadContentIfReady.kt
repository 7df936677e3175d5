package com.galvotia.player

import com.galvotia.player.ui.common.ContentPreloader
import unnamed.MutableState2

/**
 * Preloading waits until both the splash and the DNS prompt are dismissed.
 */
fun preloadContentIfReady(
    activity: MainActivity,
    showSplashDelegate: MutableState2,
    dnsPromptDelegate: MutableState2,
    serverUrlDelegate: MutableState2,
    usernameDelegate: MutableState2,
    passwordDelegate: MutableState2
) {
    if (MainActivity.showSplashValue(showSplashDelegate)) {
        return
    } else {
        if (MainActivity.dnsPromptValue(dnsPromptDelegate)) {
            return
        } else {
            // Server URL and username must be non-blank; the password is passed even if blank.
            if (MainActivity.serverUrlValue(serverUrlDelegate).isNotBlank()) {
                if (MainActivity.usernameValue(usernameDelegate).isNotBlank()) {
                    ContentPreloader.start(activity.getApplicationContext(), MainActivity.serverUrlValue(serverUrlDelegate), MainActivity.usernameValue(usernameDelegate), MainActivity.passwordValue(passwordDelegate))
                }
            }
        }
    }
}

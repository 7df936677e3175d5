/*
 * Validates a portal and MAC through StalkerSource, then confirms the account or shows a localised
 * error.
 */
package com.galvotia.player.ui.settings

import com.galvotia.player.ui.login.loginError

/** MAC/Stalker path of the account form submit. */
private suspend fun submitStalkerAccount(
    context: android.content.Context,
    portal: String,
    newUrl: String,
    newMac: String,
    onConfirm: (name: String, url: String, user: String, pass: String) -> Unit,
    dialogName: String,
    lang: com.galvotia.player.i18n.AppLanguage,
    setChecking: (Boolean) -> Unit,
    setFormError: (String?) -> Unit,
) {
    com.galvotia.player.data.xtream.M3uSource.init(context)
    val err = com.galvotia.player.data.xtream.StalkerSource.checkDetailed(portal, newMac)
    // Clears the checking flag before either branch runs.
    setChecking(false)
    if (err == null) {
        // The MAC fills the user slot and "stalker" fills the password slot.
        onConfirm(dialogName, newUrl, newMac, "stalker")
    } else {
        setFormError(loginError(lang, err))
    }
}

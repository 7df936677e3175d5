package com.galvotia.player

import androidx.compose.runtime.MutableState

/**
 * The states are star-projected here and passed unchanged to reloadAccounts.
 */
suspend fun reloadAccountsOnStart(activity: MainActivity, accounts: MutableState<*>, playlistName: MutableState<*>, serverUrl: MutableState<*>, username: MutableState<*>, password: MutableState<*>, lastActiveId: MutableState<*>) {
  reloadAccounts(activity, accounts, playlistName, serverUrl, username, password, lastActiveId)
}

/*
 * Delegates start-up reloading of playlist accounts to MainActivity.reloadAccounts.
 */
package com.galvotia.player

import androidx.compose.runtime.MutableState
import com.galvotia.player.data.settings.PlaylistAccount

/**
 * The states are passed unchanged to reloadAccounts.
 */
suspend fun reloadAccountsOnStart(activity: MainActivity, accounts: MutableState<List<PlaylistAccount>>, playlistName: MutableState<String>, serverUrl: MutableState<String>, username: MutableState<String>, password: MutableState<String>, lastActiveId: MutableState<String?>) {
  // Keep this argument order: four of the states share type MutableState<String>, so a swap still
  // compiles.
  MainActivity.reloadAccounts(activity, accounts, playlistName, serverUrl, username, password, lastActiveId)
}

/*
 * Fetches home rows from the given server with these credentials by delegating to loadHomeRows.
 */
package com.galvotia.player.ui.home

import android.content.Context

internal suspend fun fetchHomeRows(
    context: Context,
    serverUrl: String,
    username: String,
    password: String,
): HomeRowsData = loadHomeRows(context, serverUrl, username, password)

package com.galvotia.player.ui.common

/** Asks the relay for the status of a send. */
suspend fun fetchStatus(id: String) =
    RemoteRelay.status(id)

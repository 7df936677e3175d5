@file:JvmName("StreamGateKt")

package com.galvotia.player.data.net

import androidx.media3.datasource.HttpDataSource

import java.util.regex.Pattern

/**
 * Walks at most 12 levels of the cause chain, which bounds long or cyclic chains. Returns null
 * when no HTTP response code is found.
 */
fun httpCodeOf(error: Throwable): Int? {
    var current: Throwable? = error
    var i = 0
    while (current != null) {
        if (i >= 12) {
            break
        }
        if (current is HttpDataSource.InvalidResponseCodeException) {
            return current.responseCode
        }
        current = current.cause
        i++
    }
    return null
}

/**
 * Describes the deepest cause within eight levels. The error itself is never used, so an error
 * without a cause gives null.
 */
fun networkCauseOf(error: Throwable): String? {
    var cause = error.cause
    var root: Throwable? = null
    var i = 0
    while (cause != null) {
        if (i >= 8) {
            break
        }
        root = cause
        cause = cause.cause
        i++
    }
    if (root == null) {
        return null
    }
    val simpleName = root.javaClass.simpleName
    val message = root.message ?: ""
    // URLs are removed and the message is cut to 120 characters before trimming, e.g.
    // "SocketTimeoutException: timeout".
    val replaceAll = Pattern.compile("https?://\\S+").matcher(message).replaceAll("")
    val msg = replaceAll.take(120).trim()
    if (msg.length == 0) {
        return simpleName
    }
    return "$simpleName: $msg"
}

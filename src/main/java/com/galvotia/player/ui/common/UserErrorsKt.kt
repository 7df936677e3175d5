/*
 * Turns a Throwable into a localized message for the user. The error is classified in a fixed
 * priority order, either by exception type or by the exact French message text, and each class is
 * then mapped to a string resource. Anything unrecognized, or a null Throwable, returns the
 * caller's fallback unchanged. For HTTP errors, the three-digit status code is pulled out of the
 * message and passed into the message format.
 */
@file:JvmName("UserErrorsKt")

package com.galvotia.player.ui.common

import com.galvotia.player.R
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import java.io.IOException

fun Throwable?.userError(language: AppLanguage, fallback: String): String {
    // A null t returns the fallback.
    val e = this ?: return fallback
    // A null message becomes empty, so the text checks below cannot throw and only the
    // exception-type checks can match.
    val msg = e.message ?: ""
    // The first match wins. An UnknownHostException whose message mentions "HTTP 500" is still
    // NOT_FOUND. IOException is tested last, so its more specific subclasses above keep their
    // own kinds. Only the timeout text is a substring test; the other texts must equal the
    // message exactly.
    val kind = when {
        e is java.net.UnknownHostException || msg == "Serveur introuvable" -> UserErrorKind.NOT_FOUND
        e is java.net.SocketTimeoutException || msg.contains("Le serveur met trop de temps") -> UserErrorKind.TIMEOUT
        e is java.net.ConnectException || msg == "Connexion au serveur refusée" -> UserErrorKind.REFUSED
        msg == "Le serveur a renvoyé une réponse vide" -> UserErrorKind.EMPTY
        USER_ERROR_HTTP.matches(msg) -> UserErrorKind.HTTP
        e is IOException -> UserErrorKind.NETWORK
        else -> return fallback
    }
    // The pattern is searched again to capture the code. For "HTTP 404", group 1 is "404".
    // When nothing is found, grp is empty, and only the HTTP branch uses it.
    val grp = USER_ERROR_HTTP.find(msg)?.groupValues?.get(1) ?: ""
    return when (kind) {
        UserErrorKind.NOT_FOUND -> tr(language, R.string.server_not_found)
        UserErrorKind.TIMEOUT -> tr(language, R.string.the_server_is_taking_too_long_to_respond)
        UserErrorKind.REFUSED -> tr(language, R.string.connection_to_the_server_refused)
        UserErrorKind.EMPTY -> tr(language, R.string.the_server_returned_an_empty_response)
        UserErrorKind.HTTP -> tr(language, R.string.server_error_http, grp)
        UserErrorKind.NETWORK -> tr(language, R.string.network_connection_problem)
    }
}

/**
 * Matches "HTTP", then one or more whitespace characters, then exactly three digits, which are
 * captured. "HTTP  503" yields 503, but "HTTP/1.1 503" has no match because a slash follows
 * HTTP.
 */
private val USER_ERROR_HTTP = Regex("HTTP\\s+(\\d{3})")

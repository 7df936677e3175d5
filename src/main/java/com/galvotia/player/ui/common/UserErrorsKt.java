/*
 * Turns a Throwable into a localized message for the user. The error is classified in a fixed
 * priority order, either by exception type or by the exact French message text, and each class is
 * then mapped to a string resource. Anything unrecognized, or a null Throwable, returns the
 * caller's fallback unchanged. For HTTP errors, the three-digit status code is pulled out of the
 * message and passed into the message format.
 */
package com.galvotia.player.ui.common;

import com.galvotia.player.R;
import com.galvotia.player.i18n.AppLanguage;
import com.galvotia.player.i18n.L10nKt;

import java.io.IOException;

import unnamed.MatchGroups;
import unnamed.MatchResultData;
import unnamed.NumberParser;
import unnamed.RegexWrapper;

public final class UserErrorsKt {
    private static String pickUserErrorText(AppLanguage language,
                                            String french,
                                            String turkish,
                                            String english,
                                            String german,
                                            String spanish,
                                            String polish) {
        return switch (language) {
            case TURKISH -> turkish;
            case ENGLISH -> english;
            case GERMAN -> german;
            case SPANISH -> spanish;
            case POLISH -> polish;
            default -> french;
        };
    }

    public static String userError(Throwable t, AppLanguage language, String fallback) {
        // The instanceof test is true for any non-null t, so e is t. A null t returns the
        // fallback.
        Throwable e = (t instanceof Throwable) ? t : null;
        if (e == null) return fallback;

        String msg = e.getMessage();
        // A null message becomes empty, so the text checks below cannot throw and only the
        // exception-type checks can match.
        if (msg == null) msg = "";

        UserErrorKind kind = null;
        // The first match wins. An UnknownHostException whose message mentions "HTTP 500" is still
        // NOT_FOUND. IOException is tested last, so its more specific subclasses above keep their
        // own kinds. Only the timeout text is a substring test; the other texts must equal the
        // message exactly.
        if (e instanceof java.net.UnknownHostException || msg.equals("Serveur introuvable")) kind = UserErrorKind.NOT_FOUND;
        else if (e instanceof java.net.SocketTimeoutException || NumberParser.contains(msg, "Le serveur met trop de temps", false)) kind = UserErrorKind.TIMEOUT;
        else if (e instanceof java.net.ConnectException || msg.equals("Connexion au serveur refusée")) kind = UserErrorKind.REFUSED;
        else if (msg.equals("Le serveur a renvoyé une réponse vide")) kind = UserErrorKind.EMPTY;
        else if (USER_ERROR_HTTP.matches(msg)) kind = UserErrorKind.HTTP;
        else if (e instanceof IOException) kind = UserErrorKind.NETWORK;
        if (kind == null) return fallback;

        RegexWrapper httpCode = USER_ERROR_HTTP;
        // The pattern is searched again to capture the code. For "HTTP 404", group 1 is "404".
        // When nothing is found, grp is empty, and only the HTTP branch uses it.
        MatchResultData httpHit = RegexWrapper.find(httpCode, msg);
        String code = (httpHit != null) ? ((String) (((MatchGroups) httpHit.groups()).get(1))) : null;
        String grp = (code != null) ? code : "";

        return switch (kind) {
            case NOT_FOUND -> L10nKt.tr(language, R.string.server_not_found);
            case TIMEOUT -> L10nKt.tr(language, R.string.the_server_is_taking_too_long_to_respond);
            case REFUSED -> L10nKt.tr(language, R.string.connection_to_the_server_refused);
            case EMPTY -> L10nKt.tr(language, R.string.the_server_returned_an_empty_response);
            case HTTP -> L10nKt.tr(language, R.string.server_error_http, grp);
            case NETWORK -> L10nKt.tr(language, R.string.network_connection_problem);
        };
    }

    /**
     * Matches "HTTP", then one or more whitespace characters, then exactly three digits, which are
     * captured. "HTTP  503" yields 503, but "HTTP/1.1 503" has no match because a slash follows
     * HTTP.
     */
    private static final RegexWrapper USER_ERROR_HTTP = new RegexWrapper("HTTP\\s+(\\d{3})");
}

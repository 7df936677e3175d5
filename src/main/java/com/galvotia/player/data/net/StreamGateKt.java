package com.galvotia.player.data.net;

import androidx.media3.datasource.HttpDataSource;

import java.util.regex.Pattern;

import unnamed.StringHelpers;
import unnamed.ConcatKt;

public final class StreamGateKt {
    /**
     * Walks at most 12 levels of the cause chain, which bounds long or cyclic chains. Returns null
     * when no HTTP response code is found.
     */
    public static final Integer httpCodeOf(Throwable error) {
        Throwable current = error;
        int i = 0;
        while (current != null) {
            if (i >= 12) {
                break;
            }
            if (current instanceof HttpDataSource.InvalidResponseCodeException) {
                return Integer.valueOf(((HttpDataSource.InvalidResponseCodeException) current).responseCode);
            }
            current = current.getCause();
            i++;
        }
        return null;
    }

    /**
     * Describes the deepest cause within eight levels. The error itself is never used, so an error
     * without a cause gives null.
     */
    public static final String networkCauseOf(Throwable error) {
        Throwable cause = error.getCause();
        Throwable root = null;
        int i = 0;
        while (cause != null) {
            if (i >= 8) {
                break;
            }
            root = cause;
            cause = cause.getCause();
            i++;
        }
        if (root == null) {
            return null;
        }
        String simpleName = root.getClass().getSimpleName();
        String message = root.getMessage();
        if (message == null) {
            message = "";
        }
        // URLs are removed and the message is cut to 120 characters before trimming, e.g.
        // "SocketTimeoutException: timeout".
        String replaceAll = Pattern.compile("https?://\\S+").matcher(message).replaceAll("");
        String msg = StringHelpers.trim(StringHelpers.take(120, replaceAll)).toString();
        if (msg.length() == 0) {
            return simpleName;
        }
        return ConcatKt.concat(simpleName, ": ", msg);
    }
}

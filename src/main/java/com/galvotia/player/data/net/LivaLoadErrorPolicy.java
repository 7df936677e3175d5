package com.galvotia.player.data.net;

import android.net.Uri;
import android.os.SystemClock;

import androidx.media3.common.ParserException;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

import com.galvotia.player.data.xtream.StalkerSource;

import java.util.List;
import java.util.Map;

/**
 * Load error policy: a refused request (401, 403, 429 and similar) is retried with a
 * growing delay for its first three errors while the stream started less than 15 s
 * ago, and is otherwise not retried; other 4xx codes are never retried. Parser errors
 * and final refusals are handed to [StalkerSource] for diagnosis.
 */
public final class LivaLoadErrorPolicy extends DefaultLoadErrorHandlingPolicy {
    public static final int $stable = 8;

    @Override // androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy, androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
    public long getRetryDelayMsFor(LoadErrorHandlingPolicy.LoadErrorInfo loadErrorInfo) {
        // Parser errors are only diagnosed and still get the default retry delay; a failing
        // diagnosis never changes the result.
        if (loadErrorInfo.exception instanceof ParserException) {
            try {
                StalkerSource stalkerSource = StalkerSource.INSTANCE;
                Uri uri = loadErrorInfo.loadEventInfo.dataSpec.uri;
                Map<String, List<String>> map = loadErrorInfo.loadEventInfo.responseHeaders;
                stalkerSource.diagnose(uri, map);
            } catch (Throwable th) {
            }
        }
        Integer httpCodeOf = StreamGateKt.httpCodeOf(loadErrorInfo.exception);
        if (httpCodeOf != null) {
            int intValue = httpCodeOf.intValue();
            // Refusal codes are handled here, before the general 4xx rule below.
            if (intValue == 401 || intValue == 403 || intValue == 405 || intValue == 406 || intValue == 407 || intValue == 429 || intValue == 456 || intValue == 458 || intValue == 509) {
                // C.TIME_UNSET: no retry.
                long retryDelay = -9223372036854775807L;
                long elapsedRealtime = SystemClock.elapsedRealtime() - StreamGate.INSTANCE.getLastStartAt();
                int errorCount = loadErrorInfo.errorCount;
                // The delay grows one second per error: 2 s after the first, 3 s, then 4 s after
                // the third. From the fourth error, or once 15 s have passed since the start,
                // there is no retry.
                if (errorCount <= 3 && elapsedRealtime < 15000) {
                    retryDelay = errorCount * 1000L + 1000L;
                } else {
                    try {
                        StalkerSource stalkerSource2 = StalkerSource.INSTANCE;
                        Uri uri2 = loadErrorInfo.loadEventInfo.dataSpec.uri;
                        stalkerSource2.diagnoseRefusal(uri2, loadErrorInfo.exception);
                    } catch (Throwable unused) {
                    }
                }
                return retryDelay;
            }
            // Other 4xx codes fail at once; 5xx and non-HTTP errors fall to the default policy.
            if (400 <= intValue && intValue < 500) {
                return -9223372036854775807L;
            }
        }
        return super.getRetryDelayMsFor(loadErrorInfo);
    }
}

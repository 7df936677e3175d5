/*
 * Checks the retry delays the load error policy returns for HTTP status codes, each wrapped as a
 * media load error on a live URL. Registering and claiming a player in StreamGate marks a stream
 * start, and refusals get short retries only for a while after it.
 */
package com.galvotia.player.data.net

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy.LoadErrorInfo
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class LivaLoadErrorPolicyTest {

    /**
     * Builds an InvalidResponseCodeException with the given status, wraps it in a LoadErrorInfo
     * with errorCount as the attempt number and returns the policy's delay in milliseconds.
     */
    private fun delay(code: Int, errorCount: Int): Long {
        val spec = DataSpec(Uri.parse("http://127.0.0.1/live/u/p/1.ts"))
        val error = HttpDataSource.InvalidResponseCodeException(code, "", null, emptyMap(), spec, ByteArray(0))
        val info = LoadEventInfo(1, spec, spec.uri, emptyMap(), 0, 0, 0)
        return LivaLoadErrorPolicy().getRetryDelayMsFor(LoadErrorInfo(info, MediaLoadData(C.DATA_TYPE_MEDIA), error, errorCount))
    }

    @Test
    fun refusalsAreRetriedBrieflyAfterAStartOtherClientErrorsNever() {
        val player = ExoPlayer.Builder(RuntimeEnvironment.getApplication()).build()
        StreamGate.register(player, "live")
        StreamGate.claim(player)
        // Expected values: 403 on attempt 1 waits 2000 ms, 429 on attempt 3 waits 4000 ms, and a
        // fourth 403 is not retried.
        assertEquals(2000L, delay(403, 1))
        assertEquals(4000L, delay(429, 3))
        assertEquals(C.TIME_UNSET, delay(403, 4))
        assertEquals(C.TIME_UNSET, delay(404, 1))
        // A server error follows its own schedule: 503 on attempt 2 waits 1000 ms.
        assertEquals(1000L, delay(503, 2))
        // Sixteen seconds after the claim, a refusal such as 401 is no longer retried.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(16))
        assertEquals(C.TIME_UNSET, delay(401, 1))
        StreamGate.unregister(player)
        player.release()
    }
}

/*
 * Builds the player's media source factory as a chain. HTTP requests use the given user agent, and
 * DefaultDataSource handles other URI schemes. A resolving layer swaps stalker URIs for the real
 * stream URL and headers when each load opens. Load errors are handled by LivaLoadErrorPolicy.
 */
package com.galvotia.player.data.xtream

import android.content.Context
import android.net.Uri
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.ResolvingDataSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import com.galvotia.player.data.net.LivaHttp
import com.galvotia.player.data.net.LivaLoadErrorPolicy

object LivaMediaSource {

    fun factory(context: Context, userAgent: String): MediaSource.Factory {
        val httpFactory = LivaHttp.dataSourceFactory(
            userAgent,
            15_000,
            20_000
        )

        val defaultFactory = DefaultDataSource.Factory(context, httpFactory)

        // stalker:// links are resolved to the real stream URL and headers just before loading
        val resolvingFactory = ResolvingDataSource.Factory(defaultFactory) { dataSpec ->
            if (dataSpec.uri.scheme.equals("stalker", ignoreCase = true)) {
                // This call blocks the loading thread until the real URL is known. The headers are
                // taken from the original stalker URI, not the resolved one.
                val realUri = StalkerSource.resolveBlocking(dataSpec.uri)
                dataSpec.withUri(Uri.parse(realUri))
                    .withAdditionalHeaders(StalkerSource.mediaHeaders(dataSpec.uri))
            } else {
                dataSpec
            }
        }

        return DefaultMediaSourceFactory(resolvingFactory)
            .setLoadErrorHandlingPolicy(LivaLoadErrorPolicy())
    }
}

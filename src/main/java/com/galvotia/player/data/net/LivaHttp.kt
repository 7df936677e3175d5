/*
 * Builds the Media3 DataSource factories used for HTTP playback and opens HttpURLConnections.
 * dataSourceFactory stacks wrappers: a base source chosen each time one is created by whether
 * SecureDns is active, an optional AbortableDataSource bound to LiveConnections, a resolver adding
 * Connection: close to non-HLS HTTP requests, and, when no user agent is given, one that fills in
 * a saved or system agent. Because the base factory checks SecureDns per source, a factory built
 * earlier follows later changes of that setting.
 */
package com.galvotia.player.data.net

import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.ResolvingDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource

import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit

object LivaHttp {

    /** Adds "Connection: close" to plain HTTP(S) requests that are not HLS playlists or segments. */
    private fun withConnectionClose(spec: DataSpec): DataSpec {
        val path = spec.uri.path.orEmpty().lowercase()
        val scheme = spec.uri.scheme.orEmpty().lowercase()
        val live = (scheme == "http" || scheme == "https") &&
            !path.endsWith(".m3u8") &&
            !path.endsWith(".m3u") &&
            !path.contains("/hls/") &&
            !path.endsWith(".m4s") &&
            !path.endsWith(".aac") &&
            !path.endsWith(".key")
        if (!live) return spec
        // A Connection header set by the caller is kept, matched case-insensitively.
        if (spec.httpRequestHeaders.keys.any { it.equals("Connection", ignoreCase = true) }) return spec
        return spec.withAdditionalHeaders(mapOf("Connection" to "close"))
    }

    private fun withUserAgent(userAgent: String, spec: DataSpec): DataSpec {
        // A non-null value from UserAgentFallback for the full URL string takes precedence over
        // the given agent; a blank result leaves the request unchanged.
        val effective = UserAgentFallback.savedFor(spec.uri.toString()) ?: userAgent
        if (effective.isBlank()) return spec
        if (spec.httpRequestHeaders.keys.any { it.equals("User-Agent", ignoreCase = true) }) return spec
        return spec.withAdditionalHeaders(mapOf("User-Agent" to effective))
    }

    private fun baseDataSourceFactory(userAgent: String, connectTimeoutMs: Int, readTimeoutMs: Int): DataSource.Factory =
        DataSource.Factory {
            if (SecureDns.isActive()) {
                val builder = SecureDns.client().newBuilder()
                builder.connectTimeout(connectTimeoutMs.toLong(), TimeUnit.MILLISECONDS)
                builder.readTimeout(readTimeoutMs.toLong(), TimeUnit.MILLISECONDS)
                val factory = OkHttpDataSource.Factory(builder.build()).apply {
                    if (userAgent.isNotBlank()) setUserAgent(userAgent)
                }
                // Timeouts override those of SecureDns.client(), and each source reports transfers
                // to StreamMeter.
                factory.createDataSource().apply { addTransferListener(StreamMeter) }
            } else {
                // Cross-protocol redirects are allowed, so http to https hops are followed.
                val factory = DefaultHttpDataSource.Factory()
                    .setAllowCrossProtocolRedirects(true)
                    .setConnectTimeoutMs(connectTimeoutMs)
                    .setReadTimeoutMs(readTimeoutMs)
                    .apply { if (userAgent.isNotBlank()) setUserAgent(userAgent) }
                    .createDataSource()
                factory.addTransferListener(StreamMeter)
                // The default source is wrapped together with a lambda that builds
                // DnsFallback.source with the same agent and timeouts.
                DnsFallbackDataSource(factory) { DnsFallback.source(userAgent, connectTimeoutMs, readTimeoutMs) }
            }
        }

    private fun liveCloses(factory: DataSource.Factory): DataSource.Factory =
        ResolvingDataSource.Factory(factory) { spec -> withConnectionClose(spec) }

    fun dataSourceFactory(
        userAgent: String,
        connectTimeoutMs: Int = 15_000,
        readTimeoutMs: Int = 20_000,
        connections: LiveConnections? = null,
    ): DataSource.Factory {
        val base = baseDataSourceFactory(userAgent, connectTimeoutMs, readTimeoutMs)
        // With connections, each base source is wrapped in an AbortableDataSource bound to them.
        val withSocket = if (connections != null) {
            DataSource.Factory {
                AbortableDataSource(base.createDataSource(), connections)
            }
        } else {
            base
        }
        val factory = liveCloses(withSocket)
        // A non-blank agent is already set on the base factories, so no resolver is needed.
        // Otherwise the system http.agent property, read once here, is used; if it is empty,
        // withUserAgent changes only URLs with a saved agent.
        if (userAgent.isNotBlank()) return factory
        val systemAgent = System.getProperty("http.agent").orEmpty()
        return ResolvingDataSource.Factory(factory) { spec ->
            withUserAgent(systemAgent, spec)
        }
    }

    fun open(url: URL): HttpURLConnection {
        // Protocols other than http and https, compared in lower case, go straight to
        // URL.openConnection.
        val protocol = url.protocol.orEmpty().lowercase()
        if (protocol != "http" && protocol != "https") {
            return url.openConnection() as HttpURLConnection
        }
        return SecureHttpConnection(url)
    }

    /**
     * The URL constructor throws MalformedURLException for a string it cannot parse.
     */
    fun open(url: String): HttpURLConnection = open(URL(url))
}

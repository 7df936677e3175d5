/*
 * Finds TV receivers on the local network with NSD and sends them play requests over HTTP.
 * discover queues found services on the main thread, resolves them one at a time into TvTarget
 * values for onFound, and stops when its returned function runs; parseManual builds a target from
 * typed text instead. send posts payload's JSON to /api/play with the PIN that savePin and
 * savedPin keep per host:port.
 */
package com.galvotia.player.ui.common

import android.content.Context
import android.net.Uri
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Handler
import android.os.Looper
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Telefondan TV uygulamasına oynatma isteği gönderen istemci.
 * Keşif: NSD (mDNS) — _galvotia._tcp. hizmetlerini dinler. Gönderim:
 * POST /api/play?pin=… gövdesinde {kind, title, url, resumeKey, pos, id}.
 */
object TvLinkClient {
    /**
     * NSD callbacks are posted here, so the queue and the resolving and stopped flags in discover
     * are only touched on the main thread.
     */
    internal val main = Handler(Looper.getMainLooper())
    /**
     * Built on first use; a send fails after 4 s without a connection or 10 s without read data.
     */
    private val http: OkHttpClient by lazy {
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(4L, TimeUnit.SECONDS)
        builder.readTimeout(10L, TimeUnit.SECONDS)
        builder.build()
    }

    /** NSD ile TV'leri arar; çözülen her TV onFound ile bildirilir. Dönen işlev aramayı durdurur. */
    fun discover(context: Context, onFound: (TvTarget) -> Unit): () -> Unit {
        // Without an NsdManager nothing is searched and the returned stop function does nothing.
        val manager = context.applicationContext.getSystemService(Context.NSD_SERVICE) as? NsdManager
            ?: return {}
        val queue = ArrayDeque<NsdServiceInfo>()
        var resolving = false
        var stopped = false

        // Bulunan hizmetler kuyruktan sırayla, tek tek çözülür.
        fun next() {
            // Only one resolve runs at a time; each resolve callback clears resolving and calls
            // next again to take the following queued service.
            if (resolving || stopped) return
            val info = queue.removeFirstOrNull() ?: return
            resolving = true
            runCatching {
                manager.resolveService(info, object : NsdManager.ResolveListener {
                    override fun onResolveFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
                        main.post {
                            resolving = false
                            next()
                        }
                    }

                    override fun onServiceResolved(serviceInfo: NsdServiceInfo) {
                        val host = serviceInfo.host?.hostAddress
                        val port = serviceInfo.port
                        // A missing or unreadable TXT attribute s leaves the token empty, and send
                        // then adds no s parameter.
                        val token = runCatching {
                            serviceInfo.attributes["s"]?.let { String(it, Charsets.UTF_8) }
                        }.getOrNull() ?: ""
                        main.post {
                            // Checking stopped here drops results that arrive after the stop
                            // function has run.
                            if (host != null && !stopped) {
                                onFound(TvTarget(serviceInfo.serviceName ?: "TV", host, port, token))
                            }
                            resolving = false
                            next()
                        }
                    }
                })
            }.onFailure { resolving = false }
        }

        val listener = object : NsdManager.DiscoveryListener {
            override fun onDiscoveryStarted(serviceType: String) {}

            override fun onDiscoveryStopped(serviceType: String) {}

            override fun onServiceFound(serviceInfo: NsdServiceInfo) {
                main.post {
                    queue.addLast(serviceInfo)
                    next()
                }
            }

            override fun onServiceLost(serviceInfo: NsdServiceInfo) {}

            override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {}

            override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {}
        }
        val started = runCatching {
            manager.discoverServices("_galvotia._tcp.", NsdManager.PROTOCOL_DNS_SD, listener)
        }.isSuccess
        return {
            stopped = true
            if (started) runCatching { manager.stopServiceDiscovery(listener) }
        }
    }

    /** Elle girilen "host[:port]" metnini hedefe çevirir; port yoksa 8790 kullanılır. */
    fun parseManual(input: String): TvTarget? {
        val text = input.trim().removePrefix("http://").substringBefore('/').substringBefore('?')
        if (text.isEmpty()) return null
        val colon = text.lastIndexOf(':')
        val host = if (colon > 0) text.substring(0, colon) else text
        val port = if (colon > 0) text.substring(colon + 1).toIntOrNull() ?: 8790 else 8790
        if (host.isBlank()) return null
        return TvTarget(host, host, port)
    }

    fun payload(kind: String, title: String, url: String, resumeKey: String = "", positionMs: Long = 0L, streamId: Int = -1): JSONObject =
        JSONObject().put("kind", kind).put("title", title).put("url", url)
            .put("resumeKey", resumeKey).put("pos", positionMs).put("id", streamId)

    /**
     * Keyed by host:port, so a TV found again at the same address reuses its PIN; savedPin returns
     * an empty string when none is stored.
     */
    fun savePin(context: Context, target: TvTarget, pin: String) =
        context.getSharedPreferences("tv_link_pins", Context.MODE_PRIVATE).edit().putString(target.key, pin).apply()

    fun savedPin(context: Context, target: TvTarget): String =
        context.getSharedPreferences("tv_link_pins", Context.MODE_PRIVATE).getString(target.key, "") ?: ""

    fun send(target: TvTarget, pin: String, payload: JSONObject): TvSendResult {
        val response = runCatching {
            val token = if (target.token.isNotEmpty()) "&s=${Uri.encode(target.token)}" else ""
            val builder = Request.Builder()
            builder.url("${target.base}/api/play?pin=${Uri.encode(pin)}$token")
            builder.method("POST", payload.toString().toRequestBody("application/json".toMediaType()))
            val request = builder.build()
            // execute blocks until a reply or a timeout, so callers run send off the main thread;
            // any exception, a timeout included, yields FAILED.
            http.newCall(request).execute().use { r ->
                when {
                    // 403 is a rejected PIN; other non-2xx replies fail, and a 2xx counts as OK
                    // only when the body is JSON with ok true.
                    r.code == 403 -> TvSendResult.BAD_PIN
                    !r.isSuccessful -> TvSendResult.FAILED
                    else -> if (runCatching { JSONObject(r.body?.string() ?: "").optBoolean("ok") }.getOrDefault(false)) TvSendResult.OK else TvSendResult.FAILED
                }
            }
        }.getOrElse { TvSendResult.FAILED }
        return response
    }
}

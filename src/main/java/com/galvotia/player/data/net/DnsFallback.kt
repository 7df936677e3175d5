/*
 * Keeps per-host DNS fallback state and builds OkHttp clients whose resolvers use DNS-over-HTTPS
 * answers from the providers with id cloudflare or google. Three concurrent sets track hosts
 * switched to DoH (hosts), hosts already given their one retry (tried) and hosts whose switch was
 * logged (confirmed), and a map caches tamper checks (suspects). The failure classifiers walk an
 * exception's cause chain so callers can ask shouldRetry whether to retry once through source(),
 * whose resolver always asks DoH before the system. autoClient starts with the system resolver
 * instead and calls remember when it must turn to DoH, so later lookups for that host go to DoH
 * first.
 */
package com.galvotia.player.data.net

import androidx.media3.datasource.DataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource

import java.io.EOFException
import java.net.ConnectException
import java.net.InetAddress
import java.net.NoRouteToHostException
import java.net.ProtocolException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException

import okhttp3.Dns
import okhttp3.OkHttpClient

object DnsFallback {

    /**
     * Hosts marked by use or remember; uses() reads it, and autoDns sends these hosts to DoH
     * first.
     */
    private val hosts = ConcurrentHashMap.newKeySet<String>()

    /**
     * Returns true at most once per host, because tried.add succeeds only the first time; empty
     * hosts, IP literals and hosts already in hosts return false without being recorded.
     */
    fun firstTry(host: String): Boolean =
        host.isNotEmpty() && !SecureDns.isIpLiteral(host) && !uses(host) && tried.add(host)

    /**
     * Clears only the DoH mark; tried and confirmed keep the host, so firstTry still returns false
     * and confirm logs nothing again.
     */
    fun forget(host: String) {
        hosts.remove(host)
    }

    /**
     * Built on first use; a provider whose build throws is dropped, so the list can be empty, and
     * then every DoH lookup returns nothing.
     */
    private val doh: List<Dns> by lazy {
        SecureDns.providers.filter { it.id == "cloudflare" || it.id == "google" }
            .mapNotNull { provider -> runCatching { SecureDns.buildDoh(provider) }.getOrNull() }
    }

    /**
     * Tries providers in list order and returns the first non-empty answer; errors are swallowed,
     * and an empty list means no provider answered.
     */
    private fun dohLookup(host: String): List<InetAddress> {
        for (qg in doh) {
            try {
                val resolved = qg.lookup(host)
                if (resolved.isNotEmpty()) return resolved
            } catch (e: Exception) {
            }
        }
        return emptyList()
    }

    /**
     * Walks at most 8 links of the cause chain. An InvalidResponseCodeException met first returns
     * false, because the server did answer. ConnectException and NoRouteToHostException are
     * SocketExceptions and SSLHandshakeException is an SSLException, so this covers
     * isNetworkFailure's cases. Example: an IOException caused by SocketTimeoutException returns
     * true on the second link.
     */
    fun isBroadNetworkFailure(t: Throwable): Boolean {
        var throwable: Throwable = t
        repeat(8) {
            if (throwable is HttpDataSource.InvalidResponseCodeException) return false
            if (
                throwable is UnknownHostException ||
                throwable is SocketException ||
                throwable is SocketTimeoutException ||
                throwable is SSLException ||
                throwable is EOFException ||
                throwable is ProtocolException
            ) {
                return true
            }
            throwable = throwable.cause ?: return false
        }
        return false
    }

    /**
     * Narrower test for connection-phase failures: a SocketTimeoutException counts only when its
     * message contains "connect" in any case, so a read timeout returns false. Same 8-link limit
     * as isBroadNetworkFailure.
     */
    fun isNetworkFailure(t: Throwable): Boolean {
        var throwable: Throwable = t
        repeat(8) {
            if (throwable is HttpDataSource.InvalidResponseCodeException) return false
            if (
                throwable is UnknownHostException ||
                throwable is ConnectException ||
                throwable is NoRouteToHostException ||
                throwable is SSLHandshakeException
            ) {
                return true
            }
            if (throwable is SocketTimeoutException && (throwable.message ?: "").contains("connect", ignoreCase = true)) {
                return true
            }
            throwable = throwable.cause ?: return false
        }
        return false
    }

    /**
     * Unlike the two checks above, this one does not stop at an HTTP response-code exception.
     */
    fun isUnknownHost(t: Throwable): Boolean {
        var throwable: Throwable = t
        repeat(8) {
            if (throwable is UnknownHostException) return true
            throwable = throwable.cause ?: return false
        }
        return false
    }

    /**
     * Marks the host for DoH and logs the switch at most once; the default empty provider leaves
     * the log suffix off.
     */
    fun remember(host: String, provider: String = "") {
        use(host)
        confirm(host, provider)
    }

    /**
     * The failure check runs first, so a host's single firstTry is used up only by a network
     * failure.
     */
    fun shouldRetry(host: String, t: Throwable): Boolean =
        isBroadNetworkFailure(t) && firstTry(host)

    /**
     * Derives from client, so lookups go to DoH first, with this call's timeouts and a StreamMeter
     * transfer listener; a blank user agent keeps OkHttpDataSource's default.
     */
    fun source(userAgent: String, connectTimeoutMs: Int, readTimeoutMs: Int): DataSource {
        val builder = client.newBuilder()
        builder.connectTimeout(connectTimeoutMs.toLong(), TimeUnit.MILLISECONDS)
        builder.readTimeout(readTimeoutMs.toLong(), TimeUnit.MILLISECONDS)
        val factory = OkHttpDataSource.Factory(builder.build()).apply {
            if (userAgent.isNotBlank()) setUserAgent(userAgent)
        }
        return factory.createDataSource().apply { addTransferListener(StreamMeter) }
    }

    fun use(host: String) {
        if (host.isNotEmpty()) hosts.add(host)
    }

    fun uses(host: String): Boolean = host.isNotEmpty() && hosts.contains(host)

    /**
     * Hosts that already had their retry from firstTry; nothing in this object removes them.
     */
    private val tried = ConcurrentHashMap.newKeySet<String>()

    /** Resolves through the DoH providers first and falls back to the system resolver. */
    private val dns = object : Dns {
        @Throws(UnknownHostException::class)
        override fun lookup(hostname: String): List<InetAddress> {
            // IP literals skip both resolvers.
            if (SecureDns.isIpLiteral(hostname)) return listOf(InetAddress.getByName(hostname))
            // Holds the latest DoH error so it can be attached to the system resolver's failure.
            var last: Exception? = null
            for (qg in doh) {
                try {
                    val resolved = qg.lookup(hostname)
                    if (resolved.isNotEmpty()) return resolved
                } catch (e: Exception) {
                    last = e
                }
            }
            try {
                try {
                    return InetAddress.getAllByName(hostname).toList()
                } catch (e: NullPointerException) {
                    throw UnknownHostException("Broken system behaviour for dns lookup of $hostname").apply { initCause(e) }
                }
            } catch (e: UnknownHostException) {
                // The final error thus carries both the system failure and the last DoH failure.
                if (last != null) e.addSuppressed(last)
                throw e
            }
        }
    }

    /**
     * Built on first use from SecureDns.baseClient with the DoH-first resolver.
     */
    private val client: OkHttpClient by lazy {
        val builder = SecureDns.baseClient.newBuilder()
        builder.dns(dns)
        builder.build()
    }

    /**
     * Uses the system resolver unless the host is already known to need DoH; switches to DoH
     * when the system answer fails, is empty or contains a blocking address.
     */
    private val autoDns = object : Dns {
        @Throws(UnknownHostException::class)
        override fun lookup(hostname: String): List<InetAddress> {
            if (SecureDns.isIpLiteral(hostname)) return listOf(InetAddress.getByName(hostname))
            // Hosts already marked go to DoH first and fall back to the system answer, without
            // calling remember again.
            if (uses(hostname)) {
                val fromDoh = dohLookup(hostname)
                if (fromDoh.isNotEmpty()) return fromDoh
                try {
                    return InetAddress.getAllByName(hostname).toList()
                } catch (e: NullPointerException) {
                    throw UnknownHostException("Broken system behaviour for dns lookup of $hostname").apply { initCause(e) }
                }
            }
            val system = try {
                try {
                    InetAddress.getAllByName(hostname).toList()
                } catch (e: NullPointerException) {
                    throw UnknownHostException("Broken system behaviour for dns lookup of $hostname").apply { initCause(e) }
                }
            } catch (e: UnknownHostException) {
                val fromDoh = dohLookup(hostname)
                if (fromDoh.isEmpty()) throw e
                remember(hostname)
                return fromDoh
            }
            if (system.isEmpty() || system.any { isBlockAnswer(it) }) {
                val fromDoh = dohLookup(hostname)
                if (fromDoh.isNotEmpty()) {
                    remember(hostname)
                    return fromDoh
                }
            }
            return system
        }
    }

    val autoClient: OkHttpClient by lazy {
        val builder = SecureDns.baseClient.newBuilder()
        builder.dns(autoDns)
        builder.build()
    }

    private fun isBlockAnswer(address: InetAddress): Boolean = address.isAnyLocalAddress || address.isLoopbackAddress

    /**
     * Hosts whose switch has been logged.
     */
    private val confirmed = ConcurrentHashMap.newKeySet<String>()

    fun confirm(host: String, provider: String) {
        if (host.isEmpty()) return
        // add returns false for a host already present, so each host is logged at most once.
        if (!confirmed.add(host)) return
        val suffix = if (provider.isBlank()) "" else " : $provider"
        ErrorJournal.log("DNS", "secours DNS sécurisé activé$suffix")
    }

    /** Compares the system answer with DoH and caches whether the system resolver looks tampered with. */
    fun dnsSuspect(host: String): Boolean {
        if (host.isEmpty() || SecureDns.isIpLiteral(host)) return false
        // A cached result is returned as is, false included; nothing here clears the cache.
        suspects[host]?.let { return it }
        // Any exception during the check yields false, which is cached like any other result.
        val suspect = runCatching {
            val system = try {
                try {
                    InetAddress.getAllByName(host).toList()
                } catch (e: NullPointerException) {
                    throw UnknownHostException("Broken system behaviour for dns lookup of $host").apply { initCause(e) }
                }
            } catch (e: UnknownHostException) {
                emptyList()
            }
            when {
                // An empty or blocking system answer counts as suspect only if DoH does resolve
                // the host.
                system.isEmpty() || system.any { isBlockAnswer(it) } -> dohLookup(host).isNotEmpty()
                else -> {
                    val answers = dohLookup(host)
                    if (answers.isEmpty()) {
                        false
                    } else {
                        val systemIps = system.mapTo(HashSet()) { it.hostAddress }
                        answers.none { it.hostAddress in systemIps }
                    }
                }
            }
        }.getOrDefault(false)
        // Two threads can compute the same host at once; the later write wins.
        suspects[host] = suspect
        return suspect
    }

    private val suspects = ConcurrentHashMap<String, Boolean>()
}

package com.galvotia.player.data.net

import android.content.Context
import android.net.Uri
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.net.Inet4Address
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.Dns
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.dnsoverhttps.DnsOverHttps

/**
 * App-wide Secure DNS engine.
 *
 * An active provider builds a bootstrap-IP [DnsOverHttps] resolver and installs it as the OkHttp Dns of
 * the client returned by [client]. Off = the untouched system resolver.
 *
 * Settings + [changeTick] are Compose-observable so the UI reacts live.
 */
object SecureDns {

    const val CUSTOM = "custom"

    val providers: List<DnsProvider> = listOf(
        DnsProvider("cloudflare", "Cloudflare", "https://cloudflare-dns.com/dns-query", listOf("1.1.1.1", "1.0.0.1")),
        DnsProvider("google", "Google", "https://dns.google/dns-query", listOf("8.8.8.8", "8.8.4.4")),
        DnsProvider("quad9", "Quad9", "https://dns10.quad9.net/dns-query", listOf("9.9.9.10", "149.112.112.10")),
        DnsProvider("adguard", "AdGuard", "https://unfiltered.adguard-dns.com/dns-query", listOf("94.140.14.140", "94.140.14.141")),
        DnsProvider("opendns", "OpenDNS", "https://doh.opendns.com/dns-query", listOf("146.112.41.2")),
    )

    private const val PREFS = "galvotia_secure_dns"

    /** Connection pool shared by [baseClient] and every client derived from it. */
    private val pool = ConnectionPool(8, 5, TimeUnit.MINUTES)

    /** Base client for app traffic. Created lazily on first use. */
    val baseClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectionPool(pool)
            .connectTimeout(15, TimeUnit.SECONDS)
            .callTimeout(20, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
    }

    /**
     * Built on its own rather than from baseClient, so DoH queries get short 6 s limits and never
     * go through activeClient's own resolver.
     */
    private val bootstrapClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(6, TimeUnit.SECONDS)
            .callTimeout(6, TimeUnit.SECONDS)
            .build()
    }

    /** Observable DNS settings so the UI reacts live. */
    var activeId by mutableStateOf<String?>(null); private set
    var changeTick by mutableIntStateOf(0); private set
    var customInput by mutableStateOf(""); private set
    var startupPolicy by mutableStateOf(DnsStartupPolicy.ASK); private set

    /** Client using the active DoH resolver. Null = resolve normally. */
    @Volatile private var activeClient: OkHttpClient? = null

    /** Whether the startup Secure DNS step has been handled. */
    @Volatile var startupHandled: Boolean = false

    /** App traffic client. */
    fun client(): OkHttpClient = activeClient ?: baseClient

    @Volatile private var appContext: Context? = null

    /** Load persisted state. Does not reactivate a provider. */
    fun init(context: Context) {
        // Only the first call loads prefs; later calls keep the in-memory values.
        if (appContext != null) return
        appContext = context.applicationContext
        val prefs = prefs(context)
        customInput = prefs.getString(KEY_CUSTOM, "").orEmpty()
        startupPolicy = DnsStartupPolicy.from(prefs.getString(KEY_POLICY, null))
    }

    /** The provider id that was active when the app was last used. */
    fun lastSessionProviderId(context: Context): String? =
        prefs(context).getString(KEY_ACTIVE, null)?.takeIf { it.isNotBlank() }

    /** Set and persist the startup policy. */
    fun setPolicy(context: Context, policy: DnsStartupPolicy) {
        startupPolicy = policy
        prefs(context).edit().putString(KEY_POLICY, policy.key).apply()
    }

    /**
     * Activate a provider by id.
     * Returns true on success.
     */
    fun activate(context: Context, id: String): Boolean {
        val provider = providerFor(id) ?: return false
        // A malformed provider URL makes buildDoh throw; on any failure this returns false and
        // leaves the previous client, id and prefs unchanged.
        val doh = runCatching { buildDoh(provider) }.getOrNull() ?: return false
        // IP literals pass through untouched so they always connect; every other host goes through DoH.
        val dns = object : Dns {
            // An IP host needs no DNS, so InetAddress.getByName just wraps it. This keeps raw-IP
            // stream URLs connecting even when the DoH server is unreachable.
            override fun lookup(hostname: String): List<InetAddress> =
                if (isIpLiteral(hostname)) listOf(InetAddress.getByName(hostname)) else doh.lookup(hostname)
        }
        // Deriving from baseClient keeps its shared pool, timeouts and retry setting; only the
        // resolver differs.
        activeClient = baseClient.newBuilder().dns(dns).build()
        activeId = id
        prefs(context).edit().putString(KEY_ACTIVE, id).apply()
        // Bumped on every successful activate, even for the same id, so observers see the rebuilt
        // client.
        changeTick++
        return true
    }

    /** Turn Secure DNS off → the app resolves normally again. */
    fun deactivate(context: Context) {
        val was = activeId != null
        activeClient = null
        activeId = null
        // Stores "" rather than removing the key; lastSessionProviderId treats a blank value as no
        // provider.
        prefs(context).edit().putString(KEY_ACTIVE, "").apply()
        // Only a real on-to-off change bumps the tick, so repeated deactivate calls don't wake
        // observers.
        if (was) changeTick++
    }

    /** Persist the trimmed custom provider input (a URL, a bare IP or a hostname). */
    fun setCustom(context: Context, input: String) {
        customInput = input.trim()
        prefs(context).edit().putString(KEY_CUSTOM, customInput).apply()
    }

    /**
     * Both fields must be set; activeId alone doesn't mean a resolver is installed.
     */
    fun isActive(): Boolean = activeId != null && activeClient != null
    fun displayName(id: String?): String = providerFor(id)?.name ?: (id ?: "")

    /**
     * Best-effort hostname for DNS timing: prefers the host of an embedded `portal=` URL, never an IP
     * or localhost; defaults to google.com.
     */
    fun hostOf(streamUrl: String): String {
        val url = streamUrl.trim()
        val host = runCatching { Uri.parse(url).host }.getOrNull()
            ?: runCatching { Uri.parse("http://$url").host }.getOrNull()
        val embedded = if (url.contains("portal=", ignoreCase = true)) {
            runCatching { Uri.parse(Uri.parse(url).getQueryParameter("portal") ?: "").host }.getOrNull()
        } else {
            null
        }
        return listOfNotNull(embedded, host)
            .firstOrNull { !it.isBlank() && !it.equals("localhost", true) && !isIpLiteral(it) }
            ?: "google.com"
    }

    /** Times one DoH lookup: elapsed ms and the resolved addresses, or null on failure. */
    fun measure(doh: DnsOverHttps, hostname: String): Pair<Long, List<InetAddress>>? = runCatching {
        val started = System.nanoTime()
        val addresses = doh.lookup(hostname)
        ((System.nanoTime() - started) / 1_000_000) to addresses
    }.getOrNull()

    /** DoH latency of a provider in ms, timed on the default probe host of [hostOf]; null without an answer. */
    fun ping(provider: DnsProvider): Long? =
        runCatching { measure(buildDoh(provider), "google.com") }.getOrNull()?.takeIf { it.second.isNotEmpty() }?.first

    /**
     * True when a provider resolves [host] to a real address while the system resolver gives none
     * or only bogus ones; google.com, the default probe host, is never reported.
     */
    fun serverRespondsPoorly(host: String): Boolean {
        if (host == "google.com") return false
        val reached = (providers + listOfNotNull(customProvider(customInput))).any { p ->
            runCatching { measure(buildDoh(p), host) }.getOrNull()?.second?.let { a -> a.isNotEmpty() && a.none { isBogus(it) } } == true
        }
        if (!reached) return false
        val system = systemLookup(host)
        return system.isNullOrEmpty() || system.all { isBogus(it) }
    }

    /** Plain system-resolver lookup, or null on failure. */
    fun systemLookup(hostname: String): List<InetAddress>? = runCatching { InetAddress.getAllByName(hostname).toList() }.getOrNull()

    /** Built-in provider by id, or the custom one built from [customInput]. */
    fun providerFor(id: String?): DnsProvider? {
        if (id == null) return null
        if (id != CUSTOM) return providers.firstOrNull { it.id == id }
        return customProvider(customInput)
    }

    /** Minimal validation for the user-editable provider field: a bare IPv4, an HTTPS DoH URL or a hostname. */
    fun customProvider(input: String): DnsProvider? {
        val value = input.orEmpty().trim()
        if (value.isEmpty()) return null
        if (value.matches(Regex("^\\d{1,3}(\\.\\d{1,3}){3}$"))) {
            return DnsProvider(CUSTOM, value, "https://$value/dns-query", listOf(value))
        }
        if (value.startsWith("https://", ignoreCase = true)) {
            val host = value.removePrefix("https://").substringBefore('/')
            return DnsProvider(CUSTOM, host, value, emptyList())
        }
        // Requiring a dot rejects single-label names such as "localhost"; those fall through to
        // null.
        if (value.contains('.')) return DnsProvider(CUSTOM, value, "https://$value/dns-query", emptyList())
        return null
    }

    /**
     * Build a resolver for one provider. The DoH transport is bootstrapped by IP when bootstrap IPs are
     * known (system DNS otherwise), then DoH-resolves every other host.
     */
    fun buildDoh(provider: DnsProvider, client: OkHttpClient = bootstrapClient): DnsOverHttps {
        // The setting galvotia.doh.url points every resolver at a local one (runs and tests), with
        // the bootstrap IPs of galvotia.doh.bootstrap; unset, the URL and IPs written above apply.
        val local = System.getProperty("galvotia.doh.url")
        val url = (local ?: provider.url).toHttpUrl()
        val ips = if (local == null) provider.bootstrap else System.getProperty("galvotia.doh.bootstrap").orEmpty().split(',').filter { it.isNotBlank() }
        val bootstraps = ips.mapNotNull { ip -> runCatching { InetAddress.getByName(ip) }.getOrNull() }
            .ifEmpty { null }
        return DnsOverHttps.Builder()
            .client(client)
            .url(url)
            .bootstrapDnsHosts(bootstraps)
            .build()
    }

    /** Strict IP-literal check: a dotted-quad IPv4 address, or anything containing ':' (IPv6). */
    fun isIpLiteral(host: String): Boolean =
        host.matches(Regex("^\\d{1,3}(\\.\\d{1,3}){3}$")) || host.contains(':')

    /** True for IPv4 addresses in the 0/8, loopback, private or carrier-grade NAT ranges. */
    fun isBogus(address: InetAddress): Boolean {
        if (address !is Inet4Address) return false
        // Kotlin bytes are signed, so 192 reads as -64 without the mask.
        val octets = address.address.map { it.toInt() and 0xff }
        return octets[0] == 0 || octets[0] == 127 || octets[0] == 10 ||
            (octets[0] == 192 && octets[1] == 168) ||
            (octets[0] == 172 && octets[1] in 16..31) ||
            (octets[0] == 100 && octets[1] in 64..127)
    }

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private const val KEY_ACTIVE = "active"
    private const val KEY_CUSTOM = "custom"
    private const val KEY_POLICY = "policy"
}

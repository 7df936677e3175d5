/*
 * Checks the DNS-over-HTTPS switch against the shared local resolver. An activated provider
 * resolves app names such as panel.test to the local site, and the choice is recorded for the next
 * start until it is deactivated. Custom addresses become https DoH URLs. A second test covers the
 * poor-server check and how the startup policy setting is parsed.
 */
package com.galvotia.player.data.net

import com.galvotia.player.data.net.LocalServers.reply
import com.galvotia.player.data.net.LocalServers.url
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SecureDnsTest {
    /**
     * Touching the resolver starts it and sets the DoH system properties before any SecureDns call
     * in this class.
     */
    init { LocalServers.resolver }
    private val ctx = RuntimeEnvironment.getApplication()

    @Test
    fun chosenProviderResolvesAppTrafficUntilTurnedOff() {
        val site = LocalServers.http { reply(it, 200, "text/plain", "ok".toByteArray()) }
        // The provider must answer a ping before activate is asked to use it.
        assertNotNull(SecureDns.ping(SecureDns.providerFor("google")!!))
        assertTrue(SecureDns.activate(ctx, "google"))
        // panel.test resolves only through the DoH table, so getting "ok" back shows the client
        // went through the provider.
        val call = Request.Builder().url(url(site, "/", "panel.test")).build()
        assertEquals("ok", SecureDns.client().newCall(call).execute().use { it.body!!.string() })
        // What the next start restores, drops or asks about.
        assertEquals("google", SecureDns.lastSessionProviderId(ctx))
        SecureDns.deactivate(ctx)
        assertFalse(SecureDns.isActive())
        assertNull(SecureDns.lastSessionProviderId(ctx))
        // The custom address is trimmed and turned into an https URL with the /dns-query path.
        SecureDns.setCustom(ctx, " 9.9.9.9 ")
        assertEquals("https://9.9.9.9/dns-query", SecureDns.providerFor(SecureDns.CUSTOM)!!.url)
        assertTrue(SecureDns.activate(ctx, SecureDns.CUSTOM))
        SecureDns.deactivate(ctx)
        site.stop(0)
    }

    @Test
    fun poorServerAndStartupPolicyRules() {
        // DoH reaches a real address where the device DNS has none; a loopback answer is no proof.
        assertTrue(SecureDns.serverRespondsPoorly("real.test"))
        // panel.test and google.com get loopback answers from the table, so neither counts as
        // poor.
        assertFalse(SecureDns.serverRespondsPoorly("panel.test"))
        assertFalse(SecureDns.serverRespondsPoorly("google.com"))
        assertEquals(DnsStartupPolicy.ALWAYS, DnsStartupPolicy.from("always"))
        // Parsing is case-sensitive: "ALWAYS" gives ASK, just as null does.
        assertEquals(DnsStartupPolicy.ASK, DnsStartupPolicy.from("ALWAYS"))
        assertEquals(DnsStartupPolicy.ASK, DnsStartupPolicy.from(null))
        // A host name such as localhost is refused as a custom provider.
        assertNull(SecureDns.customProvider("localhost"))
    }
}

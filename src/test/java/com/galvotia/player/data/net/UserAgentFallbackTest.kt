/*
 * Checks that user agents are remembered per host and tried in order, and that an agent the user
 * sets overrides them and stops any saving. It also checks that the player's HTTP data source,
 * given an empty agent, sends the agent saved for the host. A local server records the User-Agent
 * header it receives.
 */
package com.galvotia.player.data.net

import android.net.Uri
import androidx.media3.datasource.DataSpec
import com.galvotia.player.data.net.LocalServers.reply
import com.galvotia.player.data.net.LocalServers.url
import com.galvotia.player.data.settings.SettingsStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UserAgentFallbackTest {

    @Test
    fun agentPerHostWithFallbackThroughTheList() {
        val ctx = RuntimeEnvironment.getApplication()
        UserAgentFallback.init(ctx)
        val list = "m3u:http://lists.test:8080/get.php?username=a"
        // With nothing saved, attempts start with DEFAULT, followed by every candidate in order.
        assertEquals(listOf(UserAgentFallback.DEFAULT) + UserAgentFallback.INSTANCE.candidates, UserAgentFallback.attempts(list))
        UserAgentFallback.remember(list, "IPTVSmartersPro")
        // The saved agent applies to another URL on the same host, matched regardless of case,
        // port, path and the m3u: prefix.
        assertEquals("IPTVSmartersPro", UserAgentFallback.agentFor("http://LISTS.test/live/1.ts"))
        // The saved agent moves to the front, with the VLC candidate next, and the list still has
        // four entries.
        assertEquals(listOf("IPTVSmartersPro", "VLC/3.0.20 LibVLC/3.0.20"), UserAgentFallback.attempts(list).take(2))
        assertEquals(4, UserAgentFallback.attempts(list).size)
        // Saving DEFAULT replaces the earlier choice.
        UserAgentFallback.remember(list, UserAgentFallback.DEFAULT)
        assertEquals(UserAgentFallback.DEFAULT, UserAgentFallback.agentFor(list))
        // The user's own agent beats every saved one, and nothing is saved while it is set.
        SettingsStore.update(ctx) { it.copy(userAgent = " MyBox/2 ") }
        UserAgentFallback.remember(list, "IPTVSmartersPro")
        // The user's agent is trimmed before use.
        assertEquals("MyBox/2", UserAgentFallback.agentFor(list))
        SettingsStore.update(ctx) { it.copy(userAgent = "") }
        // The remember call made while MyBox/2 was set saved nothing, so clearing it brings back
        // DEFAULT.
        assertEquals(UserAgentFallback.DEFAULT, UserAgentFallback.agentFor(list))

        // The player sends the agent saved for the host when it is given none.
        var agent: String? = null
        val server = LocalServers.http { agent = it.requestHeaders.getFirst("User-Agent"); reply(it, 200, "video/mp2t", ByteArray(16)) }
        // Saved against the server's root URL, the agent is then expected on a movie path on the
        // same host.
        UserAgentFallback.remember(url(server, "/"), "TiviMate/5.1.6 (Android 11)")
        // An empty agent leaves the choice to the host's saved one.
        val source = LivaHttp.dataSourceFactory("").createDataSource()
        source.open(DataSpec(Uri.parse(url(server, "/movie/u/p/3.mp4"))))
        source.close()
        assertEquals("TiviMate/5.1.6 (Android 11)", agent)
        server.stop(0)
    }
}

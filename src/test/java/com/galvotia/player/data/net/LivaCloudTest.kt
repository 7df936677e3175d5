/*
 * Drives the cloud client against a local HTTP server, whose URL is set through the
 * galvotia.cloud.url system property. It checks that a failed hello pauses later unforced calls
 * and that a forced hello applies the reply's flags, maintenance, ban, announcements, update and
 * report request. It also checks what waitForChange and sendReport post. The handler records each
 * request path and JSON body, so call counts and sent fields can be asserted in order.
 */
package com.galvotia.player.data.net

import com.galvotia.player.R
import com.galvotia.player.data.net.LocalServers.reply
import com.galvotia.player.data.net.LocalServers.url
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LivaCloudTest {
    private val ctx = RuntimeEnvironment.getApplication()

    /**
     * Runs hello on an IO coroutine and idles the main looper until the job ends, so work the call
     * posts to the main thread, such as a toast, runs while the test thread waits.
     */
    private fun hello(force: Boolean) {
        val job = CoroutineScope(Dispatchers.IO).launch { LivaCloud.hello(ctx, "EN", force) }
        while (job.isActive) { ShadowLooper.idleMainLooper(); Thread.sleep(5) }
    }

    @Test
    fun helloAppliesTheServersStateAndAFailurePausesTheClient() {
        // Copy-on-write because the server thread adds entries while the test thread reads them.
        val calls = CopyOnWriteArrayList<Pair<String, JSONObject>>()
        // Read by the handler on the server thread at each request; while true, every reply is a
        // 500.
        var down = true
        val cloud = LocalServers.http { ex ->
            val path = ex.requestURI.path
            // The journal's uploader may post its lines at any time; the calls under test are the others.
            if (path != "/v1/errors") calls += path to JSONObject(ex.requestBody.readBytes().decodeToString())
            val body = when (path) {
                "/v1/hello" -> """{"flags":{"sportHub":false},"maintenance":{"message":"Back at 6"},"banned":{},
                    "announcements":[{"id":7,"title":"New","body":"b"}],"update":{"versionCode":9,"apk":"http://a/b.apk"},"reportRequested":true}"""
                "/v1/wait" -> """{"stamp":42,"changed":true}"""
                else -> "{}"
            }
            reply(ex, if (down) 500 else 200, "application/json", body.toByteArray())
        }
        System.setProperty("galvotia.cloud.url", url(cloud, ""))
        // The first hello gets a 500, and the second, unforced, sends nothing, so only one call is
        // recorded.
        hello(false)
        hello(false)
        assertEquals(1, calls.size)
        // With no state applied yet, the flag reads as enabled.
        assertTrue(LivaCloud.flag("sportHub"))
        down = false
        // force goes past the pause; the unforced hello after it sends nothing again, which leaves
        // two calls.
        hello(true)
        hello(false)
        assertEquals(2, calls.size)
        // The language passed as "EN" is sent lower-cased.
        assertEquals("en", calls[1].second.getString("lang"))
        val s = LivaCloud.state
        assertFalse(LivaCloud.flag("sportHub"))
        // A flag the reply does not name reads as enabled.
        assertTrue(LivaCloud.flag("multiScreen"))
        assertEquals("Back at 6", s.maintenance)
        // An empty banned object is expected to read as an app-level ban, which also sets
        // sendBlocked.
        assertEquals("app", s.banned!!.level)
        assertTrue(LivaCloud.sendBlocked)
        assertNull(s.update!!.apk)
        // allowed refuses a disabled flag and shows the feature-disabled toast in the given
        // language.
        assertFalse(LivaCloud.allowed(ctx, AppLanguage.ENGLISH, "sportHub"))
        assertEquals(tr(AppLanguage.ENGLISH, R.string.cloud_feature_disabled), ShadowToast.getTextOfLatestToast())
        // Announcement 7 stays pending until markSeen records it for this context.
        assertEquals(listOf(7), LivaCloud.pendingAnnouncements(ctx, emptySet()).map { it.id })
        LivaCloud.markSeen(ctx, 7)
        assertTrue(LivaCloud.pendingAnnouncements(ctx, emptySet()).isEmpty())

        // The reply says changed, so the result is true; the next call then posts the stamp 42
        // taken from that reply.
        assertEquals(true, LivaCloud.waitForChange(ctx))
        LivaCloud.waitForChange(ctx)
        assertEquals(42L, calls.last().second.getLong("stamp"))
        ErrorJournal.log("TEST", "journal line")
        // With reportRequested set, the report goes out with origin "request", carries the
        // journal's lines and clears the flag.
        assertTrue(LivaCloud.sendReport(ctx, s.reportRequested))
        assertEquals("request", calls.last().second.getString("origin"))
        assertTrue(calls.last().second.getString("text").contains("journal line"))
        assertFalse(LivaCloud.state.reportRequested)
        cloud.stop(0)
    }
}

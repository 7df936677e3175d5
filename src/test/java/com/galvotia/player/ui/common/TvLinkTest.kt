/*
 * Tests TvLink, the TV-side HTTP server, by calling it from the same JVM as a phone would.
 * ShadowKeyInjection stands in for system key injection and posts each key to the front
 * KeyActivity, which records every key-down code. The TV activity shows two focusable boxes and
 * keeps a field naming the focused one. port starts the link lazily and reads its bound port by
 * reflection. remote adds the pin and pumps the looper so that posted keys land before the
 * assertions. The tests cover a title sent for playback, remote keys, typed text, volume and
 * opening a channel, pin and send-token checks, and the pin lockout.
 */
package com.galvotia.player.ui.common

import android.hardware.input.InputManagerGlobal
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.view.InputEvent
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.dp
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowInputManagerGlobal
import org.robolectric.shadows.ShadowLooper

/** The host's part of key injection: an injected key reaches the activity in front. */
@Implements(InputManagerGlobal::class, isInAndroidSdk = false)
class ShadowKeyInjection : ShadowInputManagerGlobal() {
    @Implementation
    fun injectInputEvent(event: InputEvent, mode: Int, targetUid: Int): Boolean {
        // With no KeyActivity in front, injection reports failure.
        val activity = KeyActivity.front ?: return false
        // Dispatch is posted to the main looper, so it runs on the UI thread whichever thread
        // injected the key. The call returns true as soon as the key is queued.
        Handler(Looper.getMainLooper()).post { activity.dispatchKeyEvent(event as KeyEvent) }
        return true
    }
}

class KeyActivity : ComponentActivity() {
    /**
     * Static, so the shadow can find the activity; the test sets it when it builds the TV.
     */
    companion object { var front: KeyActivity? = null }
    val keys = mutableListOf<Int>()
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only key-down events are recorded, so each press is counted once.
        if (event.action == KeyEvent.ACTION_DOWN) keys += event.keyCode
        return super.dispatchKeyEvent(event)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowKeyInjection::class])
class TvLinkTest {
    /**
     * Set by onFocusChanged to the name of whichever box last gained focus.
     */
    private var focused = ""

    /** The TV: two focusable boxes, the first one focused. */
    private val tv = Robolectric.buildActivity(KeyActivity::class.java).setup().get().also { a ->
        KeyActivity.front = a
        a.setContent {
            val first = remember { FocusRequester() }
            Column {
                for (name in listOf("first", "second")) {
                    // Only the first box gets the requester that the launched effect uses.
                    val f = if (name == "first") Modifier.focusRequester(first) else Modifier
                    Box(Modifier.size(40.dp).then(f).onFocusChanged { if (it.isFocused) focused = name }.focusable())
                }
            }
            // Requesting focus from an effect waits until the boxes are composed and the requester
            // is attached.
            LaunchedEffect(Unit) { first.requestFocus() }
        }
    }

    /**
     * Lazy, so the link starts only when a test first needs the port. It polls every 20 ms until
     * the static server field holds a bound socket.
     */
    private val port: Int by lazy {
        TvLink.start(tv)
        // This JVM's link: another test JVM's may answer on 8790-8799 too.
        val server = TvLink::class.java.getDeclaredField("server").apply { isAccessible = true }
        var found: Int? = null
        while (found == null) {
            Thread.sleep(20)
            // get(null) reads a static field; its value stays null until the server socket exists.
            found = (server.get(null) as java.net.ServerSocket?)?.localPort
        }
        found
    }

    private fun post(p: Int, path: String): Pair<Int, String> {
        val c = URL("http://127.0.0.1:$p$path").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        val code = c.responseCode
        // A response with no readable stream gives an empty body instead of null.
        return code to ((if (code < 400) c.inputStream else c.errorStream)?.readBytes()?.decodeToString() ?: "")
    }

    /** What the phone's remote page sends, with the TV's pin. */
    private fun remote(path: String) = post(port, "$path&pin=${TvLink.pin}").also {
        // Twenty rounds of idling with 10 ms sleeps let keys posted from the server thread reach
        // the activity.
        repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(10) }
    }

    @After
    fun stop() = TvLink.stop()

    @Test
    fun aTitleSentFromThePhonePlaysOnTheTv() {
        val url = "http://127.0.0.1:18080/movie/demo/demo123/1.mp4"
        // Besides type, title and URL, the payload carries an id of m1 and a 5000 value that the
        // expected request repeats.
        val payload = TvLinkClient.payload("movie", "Film", url, "m1", 5_000L)
        // An empty pin with the send token in the target is expected to succeed.
        assertEquals(TvSendResult.OK, TvLinkClient.send(TvTarget("TV", "127.0.0.1", port, TvLink.sendToken), "", payload))
        ShadowLooper.idleMainLooper()
        // The request read back must echo each payload field, with -1 as its last value.
        assertEquals(TvPlayRequest("movie", "Film", url, "m1", 5_000L, -1), TvLink.playRequest)
    }

    @Test
    fun thePhoneRemoteMovesFocusTypesTurnsTheVolumeAndOpensAChannel() {
        repeat(10) { ShadowLooper.idleMainLooper() }
        assertEquals("first", focused)
        // The remote page itself is served at the root path, and its script has to contain this
        // marker.
        assertTrue(post(port, "/").second.contains("var T = {"))
        remote("/api/key?k=down")
        assertEquals("second", focused)
        remote("/api/text?t=ok")
        assertTrue(tv.keys.containsAll(listOf(KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_K)))
        val audio = tv.applicationContext.getSystemService(AudioManager::class.java)!!
        // The volume starts at 5, so one volume-up key must leave it at 6.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)
        remote("/api/key?k=volup")
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertEquals(200 to "{\"ok\":true}", remote("/api/open?id=7"))
        // The id from the open request's query becomes the channel request as an integer.
        assertEquals(7, TvLink.channelRequest)
    }

    @Test
    fun requestsNeedThePinAndTheSendTokenOnlyOpensPlay() {
        val port = port
        val pin = TvLink.pin
        // Picks a pin that is sure to differ from the real one.
        val wrong = if (pin == "1000") "1001" else "1000"
        assertEquals(403, post(port, "/api/check?pin=$wrong").first)
        // The send token alone is refused on a key path, even though it is accepted for playback.
        assertEquals(403, post(port, "/api/key?k=home&s=${TvLink.sendToken}").first)
        assertEquals(200, post(port, "/api/check?pin=$pin").first)
        val payload = TvLinkClient.payload("movie", "Film", "http://127.0.0.1/1.mp4")
        assertEquals(TvSendResult.BAD_PIN, TvLinkClient.send(TvTarget("TV", "127.0.0.1", port), wrong, payload))
        // A wrong send token with no pin is reported the same way as a wrong pin.
        assertEquals(TvSendResult.BAD_PIN, TvLinkClient.send(TvTarget("TV", "127.0.0.1", port, "nope"), "", payload))
        assertEquals(TvSendResult.OK, TvLinkClient.send(TvTarget("TV", "127.0.0.1", port), pin, payload))
    }

    @Test
    fun fiveWrongPinsInARowLockEveryPinForAMinute() {
        val port = port
        val pin = TvLink.pin
        val wrong = if (pin == "1000") "1001" else "1000"
        // Five wrong pins in a row.
        repeat(5) { assertEquals(403, post(port, "/api/check?pin=$wrong").first) }
        // After those five, even the right pin is refused.
        assertEquals(403, post(port, "/api/check?pin=$pin").first)
        // Moves the main looper's clock 61 seconds forward, past the one-minute lock, without real
        // waiting.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        assertEquals(200, post(port, "/api/check?pin=$pin").first)
        // The lock's end is on this test's clock, which the next test starts again from zero.
        TvLink::class.java.getDeclaredField("pinLockedUntil").apply { isAccessible = true }.setLong(null, 0L)
    }
}

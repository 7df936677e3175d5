/*
 * Checks the rules behind logging in without drawing the login screen: MAC entry cleaning and
 * display, the connect functions that turn each kind of source into account fields, and the QR
 * login server with its stored token. The connect calls share one finish callback that appends
 * each submitted name, URL, user and password, so submitted follows the call order. The QR test
 * talks to QrLoginServer through qrExchange, one raw HTTP request per call. It idles the main
 * looper before reading what the server handed on.
 */
package com.galvotia.player.ui.login

import android.content.Context
import android.net.Uri
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.AnnotatedString
import org.robolectric.RuntimeEnvironment
import com.galvotia.player.data.xtream.M3uSource
import com.galvotia.player.data.xtream.StalkerSource
import com.galvotia.player.R
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.MacInput
import java.io.File
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginRulesTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun macEntryKeepsTwelveHexDigitsShownInPairs() {
        // clean keeps hex digits upper-cased and drops separators and any digits past twelve, so
        // the trailing 99 is cut.
        assertEquals("001A79ABCDEF", MacInput.clean("00:1a:79-ab.cd.ef:99"))
        val shown = MacInput.transformation.filter(AnnotatedString("001A79AB"))
        assertEquals("00:1A:79:AB", shown.text.text)
        // The cursor after the fifth digit sits after "00:1A:7" and maps back.
        assertEquals(7, shown.offsetMapping.originalToTransformed(5))
        assertEquals(5, shown.offsetMapping.transformedToOriginal(7))
    }

    @Test
    fun eachKindOfSourceEndsInItsOwnAccount() = runBlocking {
        LocalStubs.start()
        val submitted = ArrayList<List<String>>()
        val finish: (String, String, String, String) -> Unit = { n, u, us, p -> submitted += listOf(n, u, us, p) }
        val connecting = mutableStateOf(true)
        val error = mutableStateOf<String?>(null)
        val en = AppLanguage.ENGLISH
        // An M3U link of an Xtream panel (get.php with credentials) logs in as that panel.
        connectXtreamOrM3u(context, "${LocalStubs.xtream}/get.php?username=demo&password=demo123&type=m3u", en, finish, "Panel", connecting, error)
        // A plain playlist URL becomes an M3U source with m3u as both its user and its password,
        // as checked below.
        connectXtreamOrM3u(context, LocalStubs.m3u, en, finish, "List", connecting, error)
        // The stub playlist is written into the cache dir and imported through its file URI.
        val file = File(context.cacheDir, "picked.m3u").apply { writeText(URL(LocalStubs.m3u).readText()) }
        importM3uFile(en, finish, "File", context, Uri.fromFile(file), connecting, error)
        // The Stalker login carries the MAC as its user and stalker as its password.
        connectStalker(context, LocalStubs.stalkerPortal, "00:1A:79:00:00:01", finish, "Portal", en, connecting, error)
        // No call reported an error, and each appended one entry, so indices 0 to 3 follow the
        // call order.
        assertNull(error.value)
        assertEquals(listOf("Panel", LocalStubs.xtream, "demo", "demo123"), submitted[0])
        assertEquals(listOf("List", M3uSource.forUrl(LocalStubs.m3u), "m3u", "m3u"), submitted[1])
        assertTrue(M3uSource.isFileSource(submitted[2][1]) && submitted[2][2] == "m3u")
        assertEquals(listOf("Portal", StalkerSource.forPortal(LocalStubs.stalkerPortal, "00:1A:79:00:00:01"), "00:1A:79:00:00:01", "stalker"), submitted[3])
    }

    @Test
    fun qrServerAnswersItsTokenOnlyAndTakesOneCompleteForm() {
        val received = ArrayList<QrCredentials>()
        // The server answers only under the path of its token, a1b2c3d4e5f6, and collects each
        // form it hands on in received.
        val server = QrLoginServer(AppLanguage.ENGLISH, "00:1A:79:00:00:01", "a1b2c3d4e5f6") { received += it }
        fun send(request: String) = qrExchange(server, request)
        // Content-Length uses the body's byte count, so the server reads the whole body.
        fun post(body: String) = send(
            "POST /a1b2c3d4e5f6 HTTP/1.1\r\nContent-Length: ${body.toByteArray().size}\r\n\r\n$body",
        )

        assertTrue(send("GET /other HTTP/1.1\r\n\r\n").startsWith("HTTP/1.1 404"))
        // The form page comes pre-filled with the MAC.
        assertTrue(send("GET /a1b2c3d4e5f6 HTTP/1.1\r\n\r\n").contains("value=\"00:1A:79:00:00:01\""))
        // A form without its password is shown again with the message; nothing is handed on.
        assertTrue(post("type=xtream&url=http%3A%2F%2Fpanel&user=demo&pass=").contains(tr(AppLanguage.ENGLISH, R.string.qr_missing)))
        // Form encoding turns p+w into "p w", the password seen in received below.
        post("type=xtream&name=Home&url=http%3A%2F%2Fpanel&user=demo&pass=p+w")
        // A second complete form is not handed on, so received keeps only Home.
        post("type=xtream&name=Again&url=http%3A%2F%2Fpanel&user=demo&pass=x")
        // received is read only after the main looper runs, where the handed-on credentials
        // arrive.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(QrCredentials("xtream", "Home", "http://panel", "demo", "p w")), received)
        // Until report is called, the status endpoint answers connecting with an empty message.
        assertTrue(send("GET /a1b2c3d4e5f6/status HTTP/1.1\r\n\r\n").endsWith("{\"s\":\"connecting\",\"m\":\"\"}"))
        server.report(false, "Wrong username or password")
        assertTrue(send("GET /a1b2c3d4e5f6/status HTTP/1.1\r\n\r\n").endsWith("{\"s\":\"error\",\"m\":\"Wrong username or password\"}"))
        // The retry page carries the error and the values sent before.
        val retry = send("GET /a1b2c3d4e5f6?retry=1 HTTP/1.1\r\n\r\n")
        assertTrue(retry.contains("Wrong username or password") && retry.contains("value=\"Home\""))
    }

    @Test
    fun qrTokenIsKeptAndATooShortOneIsReplaced() {
        // The token is stored under "token" in the galvotia_qr preferences. A five-character value
        // is planted there first.
        val prefs = context.getSharedPreferences("galvotia_qr", Context.MODE_PRIVATE)
        prefs.edit().putString("token", "short").apply()
        QrHub.acquire(context, AppLanguage.ENGLISH, "00:1A:79:00:00:01")
        QrHub.release()
        val token = prefs.getString("token", null).orEmpty()
        // acquire replaced the short token with twelve lowercase hex characters.
        assertTrue(token.matches(Regex("[0-9a-f]{12}")))
    }
}

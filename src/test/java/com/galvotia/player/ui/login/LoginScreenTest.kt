/*
 * Runs the real login screen in a Robolectric activity and drives it through ScreenNodes. Fields
 * are found by their translated labels, Connect is clicked, and each test waits for the onSubmit
 * callback or an error text. onSubmit appends each login to a list, so tests read exactly what the
 * screen handed on, and the error test checks that the list stays empty. One test logs in through
 * the QR form by posting to the shared QrHub server, using the token read from preferences.
 */
package com.galvotia.player.ui.login

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.galvotia.player.R
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.theme.GalvoTiaTheme
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Resolves a string resource in English, the language the screen is given.
     */
    private fun text(id: Int) = tr(AppLanguage.ENGLISH, id)

    /** The login screen as the app shows it, its checked logins collected in [submitted]. */
    private fun open(submitted: MutableList<List<String>>): ScreenNodes {
        // setup() takes the activity through create, start and resume before content is set.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            GalvoTiaTheme {
                GalvoTiaLoginScreen(AppLanguage.ENGLISH, {}, null, validate = false, onSubmit = { a, b, c, d -> submitted += listOf(a, b, c, d) }, onKill = {})
            }
        }
        val screen = ScreenNodes(activity)
        // Waiting for the Add a source title ensures composition has run before any field is
        // searched.
        screen.waitFor { screen.shows(text(R.string.add_a_source)) }
        return screen
    }

    @Test
    fun xtreamCredentialsLogIn() {
        LocalStubs.start()
        val submitted = ArrayList<List<String>>()
        val screen = open(submitted)
        screen.type(text(R.string.playlist_name_2), "Stub panel")
        screen.type(text(R.string.server_url), LocalStubs.xtream)
        screen.type(text(R.string.username_2), "demo")
        screen.type(text(R.string.password), "demo123")
        screen.click(text(R.string.connect))
        // waitFor keeps idling and sleeping while the check against the stub completes.
        screen.waitFor { submitted.isNotEmpty() }
        assertEquals(listOf("Stub panel", LocalStubs.xtream, "demo", "demo123"), submitted[0])
    }

    @Test
    fun aPhoneLogsInThroughTheQrForm() {
        LocalStubs.start()
        val submitted = ArrayList<List<String>>()
        val screen = open(submitted)
        screen.click(text(R.string.sign_in_with_phone_qr))
        // The dialog holds the shared server; the phone reaches it through its token.
        val server = QrHub.acquire(context, AppLanguage.ENGLISH, "00:1A:79:00:00:01")
        // The token is read from the same preferences that QrHub keeps it in.
        val token = context.getSharedPreferences("galvotia_qr", Context.MODE_PRIVATE).getString("token", null)!!
        // The server URL is form-encoded so its colon and slashes survive inside the body.
        val url = java.net.URLEncoder.encode(LocalStubs.xtream, "UTF-8")
        val body = "type=xtream&name=Phone&url=$url&user=demo&pass=demo123"
        // Here Content-Length is the character count, which equals the byte count because the body
        // is ASCII.
        qrExchange(server, "POST /$token HTTP/1.1\r\nContent-Length: ${body.length}\r\n\r\n$body")
        screen.waitFor { submitted.isNotEmpty() }
        assertEquals(listOf("Phone", LocalStubs.xtream, "demo", "demo123"), submitted[0])
        // Once the screen has submitted, the status endpoint reports ok.
        assert(qrExchange(server, "GET /$token/status HTTP/1.1\r\n\r\n").endsWith("{\"s\":\"ok\",\"m\":\"\"}"))
        QrHub.release()
    }

    @Test
    fun anEmptyFieldAWrongPasswordAndAnExpiredAccountEachSayWhy() {
        LocalStubs.start()
        val submitted = ArrayList<List<String>>()
        val screen = open(submitted)
        screen.type(text(R.string.server_url), LocalStubs.xtream)
        screen.type(text(R.string.username_2), "demo")
        screen.click(text(R.string.connect))
        // The three errors appear in turn: a missing password, a wrong password, then the stub's
        // expired account.
        screen.waitFor { screen.shows(text(R.string.please_fill_in_all_fields)) }
        screen.type(text(R.string.password), "wrong")
        screen.click(text(R.string.connect))
        screen.waitFor { screen.shows(text(R.string.wrong_username_or_password)) }
        screen.type(text(R.string.username_2), "expired")
        screen.type(text(R.string.password), "expired123")
        screen.click(text(R.string.connect))
        screen.waitFor { screen.shows(text(R.string.subscription_expired_or_disabled)) }
        // None of the three attempts reached onSubmit.
        assertEquals(0, submitted.size)
    }
}

package com.galvotia.player.ui.login

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.galvotia.player.MainActivity
import com.galvotia.player.R
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.LegalConsent
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private fun text(id: Int) = tr(AppLanguage.ENGLISH, id)

    @Before
    fun startOnTheLoginScreen() {
        LocalStubs.start()
        LegalConsent.accept(context)
        context.getSharedPreferences("galvotia_preferences", Context.MODE_PRIVATE).edit().putString("language", "EN").commit()
    }

    private fun openApp(): ScreenNodes {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        return ScreenNodes(activity).also { screen -> screen.waitFor { screen.shows(text(R.string.add_a_source)) } }
    }

    @Test
    fun xtreamCredentialsLogInAndSaveTheAccount() {
        val screen = openApp()
        screen.type(text(R.string.playlist_name_2), "Stub panel")
        screen.type(text(R.string.server_url), LocalStubs.xtream)
        screen.type(text(R.string.username_2), "demo")
        screen.type(text(R.string.password), "demo123")
        screen.click(text(R.string.connect))
        screen.waitFor { PlaylistAccounts.active(context) != null }
        val account = PlaylistAccounts.active(context)!!
        assertEquals(listOf("Stub panel", LocalStubs.xtream, "demo", "demo123"),
            listOf(account.name, account.serverUrl, account.username, account.password))
        val prefs = context.getSharedPreferences("galvotia_preferences", Context.MODE_PRIVATE)
        assertEquals(true, prefs.getBoolean("logged_in", false))
    }

    @Test
    fun anEmptyFieldAWrongPasswordAndAnExpiredAccountEachSayWhy() {
        val screen = openApp()
        screen.type(text(R.string.server_url), LocalStubs.xtream)
        screen.type(text(R.string.username_2), "demo")
        screen.click(text(R.string.connect))
        screen.waitFor { screen.shows(text(R.string.please_fill_in_all_fields)) }
        screen.type(text(R.string.password), "wrong")
        screen.click(text(R.string.connect))
        screen.waitFor { screen.shows(text(R.string.wrong_username_or_password)) }
        screen.type(text(R.string.username_2), "expired")
        screen.type(text(R.string.password), "expired123")
        screen.click(text(R.string.connect))
        screen.waitFor { screen.shows(text(R.string.subscription_expired_or_disabled)) }
        assertEquals(null, PlaylistAccounts.active(context))
    }
}

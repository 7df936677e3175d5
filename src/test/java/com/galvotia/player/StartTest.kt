/*
 * Drives the program's start jobs end to end: consent, login, the home screen reached from a
 * stored account and moved by remote requests, the about page, journal upload, back to exit, the
 * sleep timer, picture-in-picture, background audio, start on boot and relaunch after a
 * self-update. Most tests start MainActivity through AppHost and read the texts on screen; the
 * receivers and the audio service are called directly. State that lives across tests in one
 * process, such as SettingsStore, PipState and the SharedPreferences, is set at the start of each
 * test by the @Before method or storedAccount. The @After method closes the activities after every
 * test.
 */
package com.galvotia.player

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.view.KeyEvent
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import com.galvotia.player.data.net.ErrorJournal
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.xtream.StubServers
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.BackgroundAudio
import com.galvotia.player.ui.common.IdleTracker
import com.galvotia.player.ui.common.LegalConsent
import com.galvotia.player.ui.common.PipState
import com.galvotia.player.ui.common.TvLink
import com.galvotia.player.ui.live.guideStrings
import com.galvotia.player.update.UpdatedReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.net.URL

/** The jobs of the program start, each through MainActivity started as the launcher does. */
@RunWith(RobolectricTestRunner::class)
// IdleTracker reads the wall clock; instrumented, it reads the clock the looper advances.
@Config(instrumentedPackages = ["com.galvotia.player.ui.common.IdleTracker"])
class StartTest {
    /**
     * Ends every activity started in the test so the next test's effects are not held back.
     */
    @After
    fun close() = AppHost.closeAll()

    private val app: Application = RuntimeEnvironment.getApplication()
    private val en = AppLanguage.ENGLISH

    @Before
    fun settings() {
        // SettingsStore outlives a test in this process: each test states what it relies on.
        SettingsStore.update(app) { it.copy(launchAnimation = false, sleepTimerMinutes = 0, startOnBoot = false) }
    }

    /**
     * Accepts the consent and writes a logged-in Xtream account into the preferences; commit
     * writes synchronously, so the values are in place before the start reads them.
     */
    private fun storedAccount() {
        LegalConsent.accept(app)
        app.getSharedPreferences("galvotia_preferences", 0).edit().putBoolean("logged_in", true)
            .putString("playlist_name", "Demo").putString("server_url", "http://127.0.0.1:18080")
            .putString("username", "demo").putString("password", "demo123").commit()
    }

    @Test
    fun firstStartShowsTheConsentThenLogin() {
        val activity = AppHost.start().get()
        AppHost.waitForText(activity, tr(en, R.string.legal_welcome_title))
        assertTrue(AppHost.texts(activity).contains(tr(en, R.string.legal_welcome_title)))
        // The note under the checkboxes: the app brings no content of its own.
        assertTrue(AppHost.texts(activity).contains("GalvoTia provides no channels or content of its own."))
        // Continue before both boxes are ticked must not record the consent.
        AppHost.click(activity, tr(en, R.string.legal_accept_continue))
        assertFalse(LegalConsent.isAccepted(app))
        AppHost.click(activity, tr(en, R.string.legal_accept_terms_check))
        AppHost.click(activity, tr(en, R.string.legal_accept_privacy_check))
        AppHost.click(activity, tr(en, R.string.legal_accept_continue))
        assertTrue(LegalConsent.isAccepted(app))
        // Gives the consent screen 500 ms to give way to the login screen, whose "add a source"
        // text is checked next.
        AppHost.advance(500)
        assertFalse(AppHost.texts(activity).contains(tr(en, R.string.legal_welcome_title)))
        assertTrue(AppHost.texts(activity).contains(tr(en, R.string.add_a_source)))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aStoredAccountOpensOnHomeAndTheRemoteNavigates() {
        storedAccount()
        val activity = AppHost.start().get()
        AppHost.waitForText(activity, tr(en, R.string.live_tv_5))
        // ErrorJournal.screen and playlistKind follow the screen shown and the account's kind, so
        // they show where navigation stands.
        assertEquals("home", ErrorJournal.screen)
        assertEquals("xtream", ErrorJournal.playlistKind)
        assertTrue(AppHost.texts(activity).contains(tr(en, R.string.live_tv_5)))
        // A category request posted as the TV link would post it moves the app to the live screen
        // within 100 ms.
        TvLink.categoryRequest = "1"
        AppHost.advance(100)
        assertEquals("live", ErrorJournal.screen)
        // A rise in homeRequests takes the app back home.
        TvLink.homeRequests += 1
        AppHost.advance(100)
        assertEquals("home", ErrorJournal.screen)
        // The Menu key opens the quick menu; its guide opens the live screen's TV guide.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU))
        // Lets the quick menu open before its guide entry is clicked.
        AppHost.advance(300)
        AppHost.click(activity, tr(en, R.string.programme_guide_2), 500)
        assertEquals("guide", ErrorJournal.screen)
        assertTrue(AppHost.texts(activity).contains(guideStrings(en).guideTitle))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aboutShowsTheLegalDocumentsAndWhenTheyWereAccepted() {
        storedAccount()
        val activity = AppHost.start().get()
        AppHost.waitForText(activity, tr(en, R.string.settings_2))
        AppHost.click(activity, tr(en, R.string.settings_2), 500)
        AppHost.click(activity, tr(en, R.string.about), 500)
        // Formats the stored acceptance time with the default locale's medium date format, the
        // text the about page must show next to the accepted-on label.
        val accepted = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(java.util.Date(LegalConsent.INSTANCE.acceptedAt(app)))
        assertTrue(AppHost.texts(activity).containsAll(listOf(tr(en, R.string.legal_accepted_on), accepted)))
        // Opening the privacy document must show its full body.
        AppHost.click(activity, tr(en, R.string.legal_privacy_title), 300)
        assertTrue(AppHost.texts(activity).contains(tr(en, R.string.legal_privacy_body)))
    }

    @Test
    fun linesTheJournalRecordsReachTheCloudInBatches() {
        // Points the cloud address at the stub before the start.
        System.setProperty("galvotia.cloud.url", StubServers.base("cloud"))
        val activity = AppHost.start().get()
        repeat(20) { ErrorJournal.log("HTTP", "batch line $it") }
        val state = URL(StubServers.base("cloud") + "/_admin/state")
        // Polls the stub's admin state every 100 ms for up to 15 s; a failure message quotes what
        // the stub holds.
        AppHost.waitFor(activity, { "the cloud stub holds: " + state.readText() }) { "batch line" in state.readText() }
    }

    @Test
    fun backTwiceExits() {
        storedAccount()
        val activity = AppHost.start().get()
        // Lets the start settle before the first back press.
        AppHost.advance(1500)
        activity.onBackPressedDispatcher.onBackPressed()
        // The first back only shows the toast; the second must finish the activity.
        assertEquals(tr(en, R.string.press_back_again_to_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theSleepTimerClosesTheAppAfterTheIdleMinutes() {
        storedAccount()
        // One idle minute before the app closes.
        SettingsStore.update(app) { it.copy(sleepTimerMinutes = 1) }
        val activity = AppHost.start().get()
        // Idle time counts from the last touch (or from the tracker's first use): the start.
        IdleTracker.INSTANCE.touch()
        AppHost.advance(30_000)
        assertFalse(activity.isFinishing)
        // The timer looks every 30 s (real time): by 100 s it has seen the minute pass.
        AppHost.advance(70_000)
        assertTrue(activity.isFinishing)
        // Firing resets the timer to 0 minutes in the stored settings.
        assertEquals(0, SettingsStore.current.sleepTimerMinutes)
    }

    @Test
    fun leavingTheAppWhilePlayingEntersPictureInPicture() {
        storedAccount()
        val controller = AppHost.start()
        val player = ExoPlayer.Builder(app).build()
        player.setMediaItem(MediaItem.fromUri("http://127.0.0.1:18080/live/demo/demo123/1.ts"))
        player.prepare()
        player.playWhenReady = true
        // PipState.player is shared by the process; the activity reads it when the user leaves.
        PipState.player = player
        // Sends the user-leaving signal the home key sends.
        controller.userLeaving()
        assertTrue(controller.get().isInPictureInPictureMode)
        player.release()
        // Cleared so later tests do not see a playing player.
        PipState.player = null
    }

    @Test
    fun backgroundAudioShowsANotificationWhoseStopPausesThePlayer() {
        val player = ExoPlayer.Builder(app).build()
        player.playWhenReady = true
        BackgroundAudio.INSTANCE.setPlayer(player)
        // Creates the service and delivers its first start command with start id 1.
        val service = Robolectric.buildService(BackgroundAudioService::class.java).create().startCommand(0, 1).get()
        val notification: Notification = shadowOf(service).lastForegroundNotification
        // The notification must carry exactly one action, the stop.
        val stop = notification.actions.single()
        assertEquals(tr(en, R.string.bg_audio_stop), stop.title)
        // Delivers the stop action's saved intent back to the service as start id 2, as a tap on
        // it would.
        shadowOf(stop.actionIntent).savedIntent.let { service.onStartCommand(it, 0, 2) }
        // Lets the posted pause run before the player's state is checked.
        AppHost.advance(10)
        assertFalse(player.playWhenReady)
        assertTrue(shadowOf(service).isStoppedBySelf)
        player.release()
    }

    @Test
    fun bootStartsTheAppOnlyWhenTheSettingIsOn() {
        // The @Before method has turned startOnBoot off, so this first boot starts nothing.
        BootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertNull(shadowOf(app).nextStartedActivity)
        SettingsStore.update(app) { it.copy(startOnBoot = true) }
        BootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun anInstalledSelfUpdateRelaunchesTheApp() {
        // A pending update code in the update preferences is what makes the receiver relaunch.
        app.getSharedPreferences("galvotia_update", 0).edit().putLong("pending_code", 1).commit()
        UpdatedReceiver().onReceive(app, Intent(Intent.ACTION_MY_PACKAGE_REPLACED))
        val launch = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, launch.component?.className)
        assertEquals(Intent.ACTION_MAIN, launch.action)
        val manager = app.getSystemService(NotificationManager::class.java)!!
        // The relaunch also posts one notification, with id 4711.
        assertEquals(4711, manager.activeNotifications.single().id)
        // Consumed: a later replacement without a pending update does not relaunch.
        UpdatedReceiver().onReceive(app, Intent(Intent.ACTION_MY_PACKAGE_REPLACED))
        assertNull(shadowOf(app).nextStartedActivity)
    }
}

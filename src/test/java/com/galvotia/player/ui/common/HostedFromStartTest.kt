/*
 * Starts MainActivity through AppHost with a logged-in account on the Xtream stub server, then
 * drives the app's root. Covered are a title sent over the TV link, the category choice dialog,
 * and backups that arrive by share, by open, through Settings' file picker and file creator, and
 * by a device search. @Before writes settings, legal consent and the login preferences; @After
 * stops TvLink and closes every AppHost activity, so each test starts fresh. Waits are bounded
 * loops over the texts on screen or in Dialogs, advancing the app's clock between tries.
 */
package com.galvotia.player.ui.common

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import com.galvotia.player.AppHost
import com.galvotia.player.MainActivity
import com.galvotia.player.R
import com.galvotia.player.data.settings.CategoryChoice
import com.galvotia.player.data.settings.LivaBackup
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.xtream.StubServers
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.settings.BackupTextsKt
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the app's root hosts for the LAN link, the playlists and backups, with MainActivity started as the launcher does. */
@RunWith(RobolectricTestRunner::class)
class HostedFromStartTest {
    private val app = RuntimeEnvironment.getApplication()
    private val xtream = StubServers.base("xtream")

    @Before
    fun storedAccount() {
        // Turns off the launch animation and sets the sleep timer to 0 minutes before any activity
        // starts.
        SettingsStore.update(app) { it.copy(launchAnimation = false, sleepTimerMinutes = 0) }
        LegalConsent.accept(app)
        // The login is written straight into galvotia_preferences, and commit makes it land before
        // the activity reads it.
        app.getSharedPreferences("galvotia_preferences", 0).edit().putBoolean("logged_in", true)
            .putString("playlist_name", "Demo").putString("server_url", xtream)
            .putString("username", "demo").putString("password", "demo123").commit()
    }

    @After
    fun close() {
        TvLink.stop()
        AppHost.closeAll()
    }

    /** The port this JVM's TV link took (another test JVM's link may answer on 8790-8799 too). */
    private fun linkPort(): Int {
        // TvLink's private static server is read by reflection, up to 100 times with 50 ms of app
        // time advanced between tries, and its bound port is returned.
        val server = TvLink::class.java.getDeclaredField("server").apply { isAccessible = true }
        repeat(100) {
            (server.get(null) as java.net.ServerSocket?)?.let { return it.localPort }
            AppHost.advance(50)
        }
        error("the TV link did not start")
    }

    @Test
    fun aTitleSentFromThePhonePlaysOverTheApp() {
        val activity = AppHost.start().get()
        // Gives the start 1500 ms of app time before the link starts.
        AppHost.advance(1500)
        TvLink.start(activity)
        val payload = TvLinkClient.payload("movie", "The Loop", "$xtream/movie/demo/demo123/201.mp4")
        // The target uses the loopback address, the port this JVM bound and TvLink's current send
        // token; OK means the link accepted the payload.
        assertEquals(TvSendResult.OK, TvLinkClient.send(TvTarget("TV", "127.0.0.1", linkPort(), TvLink.sendToken), "", payload))
        AppHost.advance(500)
        // After 500 ms more, the sent title must be on the activity's screen.
        assertTrue(AppHost.texts(activity).contains("The Loop"))
    }

    @Test
    fun aCategoryChoiceAskedForShowsOverTheApp() {
        AppHost.start()
        AppHost.advance(1500)
        CategoryChoice.open(CategoryChoice.Target(xtream, "demo", "demo123", "Demo"))
        // The live column counts the panel's categories, all ticked.
        val live = StubServers.data.getJSONArray("live_categories").length()
        // Up to 50 rounds of 100 ms, until a dialog text ends with "n/n" for the stub's live
        // category count; with 12 categories, for example, that is "12/12".
        repeat(50) { if (!Dialogs.texts().any { it.endsWith("$live/$live") }) AppHost.advance(100) }
        assertTrue(Dialogs.texts().contains(tr(AppLanguage.ENGLISH, R.string.category_choice_title)))
        assertTrue(Dialogs.texts().any { it.endsWith("$live/$live") })
        CategoryChoice.close()
    }

    private val en = AppLanguage.ENGLISH
    private val backupTexts = BackupTextsKt.backupTexts(en)

    /** A backup of this device holding a playlist that is then removed. */
    private fun backupOfARemovedPlaylist(): ByteArray {
        // The playlist is added, exported and then removed, so the backup holds a playlist the
        // device no longer has; restored() detects it by the username trial.
        val saved = PlaylistAccounts.add(app, "Saved", xtream, "trial", "trial123")
        return LivaBackup.export(app).also { PlaylistAccounts.remove(app, saved.id) }
    }

    private fun restored() = PlaylistAccounts.list(app).any { it.username == "trial" }

    @Test
    fun aBackupOpenedWithTheAppShowsItsPreviewAndImportRestoresThePlaylists() {
        val backup = backupOfARemovedPlaylist()
        val main = Intent().setClassName(app, MainActivity::class.java.name)
        // Shared to the app with a checksum that does not match: refused.
        val bad = File(app.filesDir, "bad.galvotia")
        // The backup is a JSON object with a sha256 field; 64 zeros take the place of the real
        // checksum, so the share must end at the corrupt-file message.
        bad.writeText(JSONObject(String(backup)).put("sha256", "0".repeat(64)).toString())
        val shared = AppHost.start(Intent(main).setAction(Intent.ACTION_SEND).setType("application/octet-stream")
            .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(bad))).get()
        AppHost.waitFor(shared, { AppHost.texts(shared) }) { AppHost.texts(shared).contains(backupTexts.errCorrupt) }
        // Closes the refused activity so the next start begins without it.
        AppHost.closeAll()
        // Opened with the app on a new install: the consent first, then the preview, then Import.
        app.getSharedPreferences("galvotia_legal", 0).edit().clear().commit()
        val file = File(app.filesDir, "good.galvotia").apply { writeBytes(backup) }
        val activity = AppHost.start(Intent(main).setAction(Intent.ACTION_VIEW).setData(Uri.fromFile(file))).get()
        AppHost.waitFor(activity, { AppHost.texts(activity) }) { AppHost.texts(activity).contains(tr(en, R.string.legal_welcome_title)) }
        AppHost.advance(1000)
        // The preview must stay hidden while the consent screen is up.
        assertFalse(AppHost.texts(activity).contains(backupTexts.previewTitle))
        // Ticks the terms box, then the privacy box, then presses Continue, in that order.
        listOf(R.string.legal_accept_terms_check, R.string.legal_accept_privacy_check, R.string.legal_accept_continue).forEach { AppHost.click(activity, tr(en, it)) }
        AppHost.waitFor(activity, { AppHost.texts(activity) }) { AppHost.texts(activity).contains(backupTexts.previewTitle) }
        // Showing the preview alone restores nothing; only Import does.
        assertFalse(restored())
        AppHost.click(activity, backupTexts.importButton)
        AppHost.waitFor(activity, { AppHost.texts(activity) }) { AppHost.texts(activity).contains(backupTexts.restartNow) }
        assertTrue(restored())
    }

    /** Settings' Import a backup, Choose a file: the system's file picker gives [file] back. */
    private fun choose(activity: MainActivity, file: File) {
        AppHost.click(activity, backupTexts.importTitle)
        AppHost.click(activity, backupTexts.openFile)
        // Takes the picker intent off the started-activity queue and answers it with RESULT_OK and
        // the file's URI, as the system picker would.
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /**
     * Opens Settings, then System and maintenance, once the Settings label is on screen.
     */
    private fun systemSettings(): MainActivity = AppHost.start().get().also { activity ->
        AppHost.waitForText(activity, tr(en, R.string.settings_2))
        AppHost.click(activity, tr(en, R.string.settings_2), 500)
        AppHost.click(activity, tr(en, R.string.system_and_maintenance), 500)
    }

    @Test
    fun aFullBackupSavedToAFileReportsItAndImportsAgain() {
        val saved = PlaylistAccounts.add(app, "Saved", xtream, "trial", "trial123")
        val activity = systemSettings()
        val texts = { AppHost.texts(activity) }
        AppHost.click(activity, backupTexts.exportTitle)
        AppHost.click(activity, "GALVOTIA")
        AppHost.click(activity, backupTexts.saveFile)
        // Waits until the activity has asked for a result, which is the file creator.
        AppHost.waitFor(activity, texts) { shadowOf(activity).peekNextStartedActivityForResult() != null }
        // The system's file creator gives back where the file goes.
        val file = File(app.filesDir, "saved.galvotia")
        val creator = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(creator, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // The exported message is formatted with the file name the creator returned.
        AppHost.waitFor(activity, texts) { texts().contains(String.format(backupTexts.exported, "saved.galvotia")) }
        // Removing the playlist after the export gives the import something to restore.
        PlaylistAccounts.remove(app, saved.id)
        choose(activity, file)
        AppHost.waitFor(activity, texts) { texts().contains(backupTexts.previewTitle) }
        AppHost.click(activity, backupTexts.importButton)
        AppHost.waitFor(activity, texts) { texts().contains(backupTexts.restartNow) }
        assertTrue(restored())
    }

    @Test
    fun settingsImportFilesChosenOrFoundOnTheDeviceThroughThePreview() {
        @Suppress("DEPRECATION")
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
        File(downloads, "found.galvotia").writeBytes(backupOfARemovedPlaylist())
        // An old settings file (magic galvotia-settings, a 60 s seek step) takes the
        // settings-import confirmation, not the backup preview; the test then checks that the
        // value was applied.
        val old = File(app.filesDir, "old.json").apply { writeText("""{"magic":"galvotia-settings","settings":{"seek_step_seconds":60}}""") }
        val activity = systemSettings()
        val texts = { AppHost.texts(activity) }
        choose(activity, old)
        AppHost.waitFor(activity, texts) { texts().contains(tr(en, R.string.import_these_settings)) }
        AppHost.click(activity, tr(en, R.string.import_these_settings))
        assertEquals(60, SettingsStore.current.seekStepSeconds)
        // Another app's playlist list: its playlists are added.
        choose(activity, File(app.filesDir, "other.m3u").apply { writeText("http://other.example:8080/get.php?username=u1&password=p1&type=m3u_plus\n") })
        AppHost.waitFor(activity, texts) { texts().contains(tr(en, R.string.foreign_import_title)) }
        AppHost.click(activity, tr(en, R.string.foreign_import_add))
        // Waits on the stored accounts rather than on the screen, since the result is the added
        // playlist u1.
        AppHost.waitFor(activity, texts) { PlaylistAccounts.list(app).any { it.username == "u1" } }
        // Search this device: the backup in Downloads.
        AppHost.click(activity, backupTexts.importTitle)
        AppHost.click(activity, backupTexts.searchDevice)
        // The search must list the file written into public Downloads above, by its name.
        AppHost.waitFor(activity, texts) { texts().contains("found.galvotia") }
        AppHost.click(activity, "found.galvotia")
        AppHost.waitFor(activity, texts) { texts().contains(backupTexts.previewTitle) }
        AppHost.click(activity, backupTexts.importButton)
        AppHost.waitFor(activity, texts) { texts().contains(backupTexts.restartNow) }
        assertTrue(restored())
    }
}

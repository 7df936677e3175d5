/*
 * Checks the whole backup round trip: export, parse and apply of accounts with their favorites and
 * per-account settings, app settings and preferences. It also covers rejection of damaged input,
 * rollback of a failed restore, the M3U and BAK export formats, older settings exports, and the
 * refresh that follows a restore. Most tests export first and then wipe every preference file, as
 * on a fresh install, before applying. The Parsed subtype (Ok, Error, Foreign or Legacy) tells
 * parse results apart.
 */
package com.galvotia.player.data.settings

import android.content.Context
import com.galvotia.player.AppHost
import com.galvotia.player.data.xtream.StubServers
import com.galvotia.player.data.xtream.XtreamApi
import com.galvotia.player.ui.common.AccountScope
import com.galvotia.player.ui.common.LegalConsent
import com.galvotia.player.ui.live.LiveTvCache
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BackupTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private fun prefs(name: String) = context.getSharedPreferences(name, Context.MODE_PRIVATE)
    /**
     * Parses the bytes, expects an Error result and returns its reason; any other result fails
     * with a cast exception.
     */
    private fun reason(bytes: ByteArray) = (LivaBackup.parse(bytes) as LivaBackup.Parsed.Error).reason

    @After
    fun close() = AppHost.closeAll()

    /** A fresh install: every preference file emptied, the lists gone. */
    private fun wipe() {
        // Clears every file under shared_prefs through SharedPreferences, using commit so each
        // clear is written before the test goes on.
        File(context.applicationInfo.dataDir, "shared_prefs").listFiles()?.forEach {
            prefs(it.name.removeSuffix(".xml")).edit().clear().commit()
        }
    }

    @Test
    fun aBackupRestoresAccountsTheirSettingsAndTheAppSettings() {
        val acc = PlaylistAccounts.add(context, "Home", "http://127.0.0.1:8086", "bk", "pw")
        val scope = AccountScope.scopeOf(acc)
        // Favorites live in a preference file named after the account scope, so the restore must
        // bring back the same scope.
        prefs("livestream_favorites_$scope").edit().putStringSet("ids", setOf("1", "2")).commit()
        AccountSettingsStore.updateChannels(context, acc.serverUrl, acc.username) { it.withNumber(3, 9) }
        SettingsStore.update(context) { it.copy(theme = ThemeMode.SYSTEM, startOnBoot = true) }
        prefs("galvotia_preferences").edit().putString("language", "fr").commit()
        // Exported while the account and every setting above are in place.
        val bytes = LivaBackup.export(context)

        wipe()
        val backup = (LivaBackup.parse(bytes) as LivaBackup.Parsed.Ok).backup
        // The parsed backup counts the two favorites.
        assertEquals(2, backup.favorites)
        val result = LivaBackup.apply(context, backup, LivaBackup.Options(true, true, true))
        assertTrue(result.ok)
        // One account is added with the same fields and id as before, and it becomes active again.
        assertEquals(1, result.added)
        assertEquals(listOf(acc), PlaylistAccounts.list(context))
        assertEquals(acc.id, PlaylistAccounts.activeId(context))
        assertEquals(setOf("1", "2"), prefs("livestream_favorites_$scope").getStringSet("ids", null))
        // The channel number edit is expected inside the stored channels JSON as "3":9.
        assertTrue(prefs("galvotia_account_settings_$scope").getString("channels", "")!!.contains("\"3\":9"))
        val settings = SettingsStore.read(prefs("galvotia_settings").all)
        assertEquals(ThemeMode.SYSTEM, settings.theme)
        assertTrue(settings.startOnBoot)
        assertEquals("fr", prefs("galvotia_preferences").getString("language", null))
        // The restored account is queued for a catalogue refresh.
        assertEquals(listOf(acc.id), LivaBackup.takeRefreshIds(context))
    }

    @Test
    fun damagedOrForeignBytesAreRefused() {
        val good = JSONObject(String(LivaBackup.export(context)))
        // Renaming a field inside the payload must be caught as corruption, even though the JSON
        // is still valid.
        val tampered = JSONObject(good.toString()).put("payload", good.getString("payload").replace("created_at", "created_on"))
        assertEquals(LivaBackup.Reason.CORRUPT, reason(tampered.toString().toByteArray()))
        // A version field of 3 is read as a backup from a newer app.
        assertEquals(LivaBackup.Reason.NEWER_VERSION, reason(good.put("version", 3).toString().toByteArray()))
        // A cut-off document that carries the backup magic is corrupt, not foreign text.
        assertEquals(LivaBackup.Reason.CORRUPT, reason("{\"magic\":\"galvotia-backup\"".toByteArray()))
        // A settings-export magic with no settings object is corrupt as well.
        assertEquals(LivaBackup.Reason.CORRUPT, reason("{\"magic\":\"galvotia-settings\"}".toByteArray()))
        assertEquals(LivaBackup.Reason.NOT_BACKUP, reason("just some text".toByteArray()))
        // Empty input has a reason of its own, apart from text that is not a backup.
        assertEquals(LivaBackup.Reason.EMPTY, reason(ByteArray(0)))
    }

    @Test
    fun aFailedRestoreRollsBackEverythingItWrote() {
        // An empty account list, written before the restore so the test can check it is still
        // there afterwards.
        prefs("galvotia_preferences").edit().putString("accounts_json", "[]").commit()
        // Builds an M3U-file account whose playlist is given as gzip bytes and named after its id.
        fun file(id: String, gz: ByteArray) = LivaBackup.Account(id, id, "m3u:file:/x/$id.m3u", "m3u", "m3u",
            LivaBackup.Kind.M3U_FILE, gz, "$id.m3u", emptyMap<String, Map<String, Any>>())
        val list = java.io.ByteArrayOutputStream().also { java.util.zip.GZIPOutputStream(it).use { gz -> gz.write("#EXTM3U\n".toByteArray()) } }.toByteArray()
        // The good file is valid gzip and the broken one is three bytes that are not, so the
        // restore fails on the second account after writing the first.
        val backup = LivaBackup.Backup(0, "", listOf(file("good", list), file("broken", byteArrayOf(1, 2, 3))), null,
            emptyList(), emptyMap(), emptyMap<String, Any>(), mapOf("galvotia_settings" to mapOf("theme" to "light")), "de")
        val result = LivaBackup.apply(context, backup, LivaBackup.Options(true, true, true))
        assertFalse(result.ok)
        // Rollback leaves the account list as it was and removes the playlist file already written
        // under filesDir/m3u.
        assertEquals("[]", prefs("galvotia_preferences").getString("accounts_json", null))
        assertTrue(File(context.filesDir, "m3u").listFiles().orEmpty().isEmpty())
    }

    @Test
    fun exportFormatsAndOtherPlayersListsImportBackAsAccounts() {
        PlaylistAccounts.add(context, "Xt", "http://127.0.0.1:8087/", "xu", "xp")
        PlaylistAccounts.add(context, "List", "m3u:http://127.0.0.1:8087/list.m3u", "m3u", "m3u")
        // The M3U format gives one file per account; the first one is the Xtream account's.
        val (name, m3u) = BackupFormats.files(context, BackupFormats.Format.M3U, null).first()
        assertEquals("Xt.m3u", name)
        // The Xtream account is written, under a header line naming the playlists, as a get.php
        // link carrying its credentials, type m3u_plus and output ts.
        assertEquals("#EXTM3U\n#GALVOTIA-PLAYLISTS\n#EXTINF:-1,Xt\nhttp://127.0.0.1:8087/get.php?username=xu&password=xp&type=m3u_plus&output=ts\n", String(m3u as ByteArray))
        val bak = BackupFormats.build(context, BackupFormats.Format.BAK)!!
        // A BAK export is read back as Foreign entries, not as this app's own backup.
        val entries = (LivaBackup.parse(bak) as LivaBackup.Parsed.Foreign).entries
        // The Xtream server URL comes back without its trailing slash.
        assertEquals(listOf("http://127.0.0.1:8087" to "xu", "m3u:http://127.0.0.1:8087/list.m3u" to "m3u"), entries.map { it.serverUrl to it.username })
        // exists is true while the accounts are still saved; they are then removed so
        // ForeignImport.add can bring both back in their original order.
        assertTrue(entries.all { ForeignImport.exists(context, it) })
        PlaylistAccounts.list(context).forEach { PlaylistAccounts.remove(context, it.id) }
        assertEquals(2, ForeignImport.add(context, entries))
        assertEquals(listOf("Xt", "List"), PlaylistAccounts.list(context).map { it.name })
    }

    @Test
    fun anOldSettingsExportIsReadAndApplied() {
        val raw = "{\"magic\":\"galvotia-settings\",\"settings\":{\"theme\":\"light\",\"epg_days_kept\":5,\"lock_adult\":true}}"
        // An old settings-only export parses as Legacy and is applied through SettingsBackup.
        val legacy = LivaBackup.parse(raw.toByteArray()) as LivaBackup.Parsed.Legacy
        SettingsBackup.apply(context, legacy.content)
        assertEquals(ThemeMode.LIGHT, SettingsStore.current.theme)
        assertEquals(5, SettingsStore.current.epgDaysKept)
        // lockAdult is checked in the stored preferences, which shows the apply was written and
        // not only held in memory.
        assertTrue(SettingsStore.read(prefs("galvotia_settings").all).lockAdult)
    }

    @Test
    fun aRestoreRestartsIntoItsPlaylistsRefreshed() = runBlocking {
        val server = StubServers.base("xtream")
        // With a DAILY refresh, catalogues saved just now are not due by their age.
        SettingsStore.update(context) { it.copy(catalogRefresh = CatalogRefresh.DAILY, launchAnimation = false) }
        val accounts = listOf("demo" to "demo123", "trial" to "trial123").map { (user, pass) -> PlaylistAccounts.add(context, user, server, user, pass) }
        val bytes = LivaBackup.export(context)
        wipe()
        // This device still holds fresh catalogues of both: by their age alone neither is due.
        val before = accounts.map { a ->
            val live = XtreamApi(server, a.username, a.password).loadLiveData().getOrThrow()
            LiveTvCache.save(context, server, a.username, a.password, live.categories, live.channels)
            // Each account's cache save time before the restore, compared again after the restart.
            LiveTvCache.savedAt(context, server, a.username, a.password)
        }
        assertTrue(LivaBackup.apply(context, (LivaBackup.parse(bytes) as LivaBackup.Parsed.Ok).backup, LivaBackup.Options(true, true, true)).ok)
        LegalConsent.accept(context)

        // LivaBackup.restartApp ends the process here; the launcher's start brings the app back.
        val activity = AppHost.start().get()
        // Waits until both caches are newer than before; on fresh catalogues, only the refresh
        // queued by the restore brings that about.
        AppHost.waitFor(activity, { AppHost.texts(activity) }) {
            accounts.indices.all { LiveTvCache.savedAt(context, server, accounts[it].username, accounts[it].password) > before[it] }
        }
        // The refresh has consumed the queued ids.
        assertTrue(LivaBackup.takeRefreshIds(context).isEmpty())
    }
}

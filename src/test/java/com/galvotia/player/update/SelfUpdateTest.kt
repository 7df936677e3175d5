/*
 * Tests the app's self-update flow under Robolectric against stub servers. A one-time setup makes
 * the JVM trust the stubs' TLS certificate and sets the update URL to the https stub. Each test
 * then drives SelfUpdate while the test thread pumps the main looper. Helpers change the stub's
 * offer, run a check, and request a download, then read the started install activity. One test
 * follows a found update through the installer intent and the package-replaced relaunch; the other
 * checks version and apk-file gating.
 */
package com.galvotia.player.update

import android.content.Context
import android.content.Intent
import com.galvotia.player.MainActivity
import com.galvotia.player.data.xtream.StubServers
import com.galvotia.player.i18n.AppLanguage
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyStore
import java.security.cert.CertificateFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SelfUpdateTest {
    companion object {
        /**
         * Runs once before any test, because JSSE reads these trust store properties when it first
         * builds its default trust manager. The certificate path is relative to the test's working
         * directory.
         */
        @BeforeClass @JvmStatic
        fun trustTheStubs() {
            // The update server is https only, with the stubs' own certificate.
            val cert = CertificateFactory.getInstance("X.509").generateCertificate(File("../stubs/tls/cert.pem").inputStream())
            // The store goes to a temp file because javax.net.ssl.trustStore takes a file path,
            // not an in-memory KeyStore.
            val store = File.createTempFile("stubs", ".p12")
            KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("stubs", cert) }
                .store(store.outputStream(), "stubs".toCharArray())
            System.setProperty("javax.net.ssl.trustStore", store.path)
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
            System.setProperty("javax.net.ssl.trustStorePassword", "stubs")
            System.setProperty("galvotia.update.url", "https://127.0.0.1:${StubServers.port("update_https")}")
        }
    }

    private val context = RuntimeEnvironment.getApplication()

    /** Changes the update stub's offer. */
    private fun offer(json: String) {
        val c = URL("${StubServers.base("update")}/_admin/state").openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.outputStream.use { it.write(json.toByteArray()) }
        // A non-200 answer fails the test here, not later inside a check.
        assertEquals(200, c.responseCode)
    }

    /** The check switches to the main thread, which the test thread runs here. */
    private fun checkNow() {
        // The check runs on Dispatchers.IO so the test thread stays free to idle the main looper.
        // Without this loop, work posted to the main thread would never run. It polls every 5 ms
        // and has no timeout.
        val job = CoroutineScope(Dispatchers.IO).launch { SelfUpdate.checkNow(context, AppLanguage.ENGLISH) }
        while (job.isActive) { ShadowLooper.idleMainLooper(); Thread.sleep(5) }
    }

    private fun downloadAndInstall(): Intent? {
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        SelfUpdate.requestUpdate(context)
        // Polls at most 500 times, so about 5 s of sleeps plus looper time. A negative progress
        // counts as the end of the download. If it never turns negative, the helper returns null.
        repeat(500) { ShadowLooper.idleMainLooper(); if (SelfUpdate.progress < 0f) return shadowOf(context).nextStartedActivity; Thread.sleep(10) }
        return null
    }

    @Test
    fun anUpdateIsFoundDownloadedAndHandedToTheInstallerThenTheAppRelaunches() {
        checkNow()
        assertEquals("1.1", SelfUpdate.available!!.name)
        val install = downloadAndInstall()!!
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.galvotia.player.updates", install.data!!.authority)

        // The system replaces the package: the version it installed is now running.
        context.getSharedPreferences("galvotia_update", Context.MODE_PRIVATE).edit().putLong("pending_code", 1).commit()
        UpdatedReceiver().onReceive(context, Intent(Intent.ACTION_MY_PACKAGE_REPLACED))
        assertEquals(MainActivity::class.java.name, shadowOf(context).nextStartedActivity.component!!.className)
        assertTrue(shadowOf(context.getSystemService(android.app.NotificationManager::class.java)).allNotifications.isNotEmpty())
    }

    @Test
    fun onlyANewerVersionIsOfferedAndOnlyAnApkOfThisAppIsInstalled() {
        // An offer of code 1 must leave nothing available and report UP_TO_DATE.
        offer("""{"versionCode": 1}""")
        checkNow()
        assertEquals(SelfUpdate.ManualState.UP_TO_DATE, SelfUpdate.manualState)
        assertNull(SelfUpdate.available)

        // A newer code with an empty apk_file is still offered, but the install step yields no
        // intent and sets failed.
        offer("""{"versionCode": 3, "apk_file": ""}""")
        checkNow()
        assertEquals(3L, SelfUpdate.available!!.code)
        assertNull(downloadAndInstall())
        assertTrue(SelfUpdate.failed)
        offer("""{"versionCode": 2, "apk_file": "../app/target/resources.ap_"}""")
    }
}

package com.galvotia.player.ui.common

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.galvotia.player.R
import com.galvotia.player.data.net.LivaCloud
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import java.net.HttpURLConnection
import java.net.Socket
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LivaCloudHostTest {
    companion object {
        private const val OFFSET = 430
        private var stubs: Process? = null

        @BeforeClass @JvmStatic
        fun startStubs() {
            System.setProperty("galvotia.cloud.url", "http://127.0.0.1:${18084 + OFFSET}")
            System.setProperty("galvotia.relay.url", "http://127.0.0.1:${18085 + OFFSET}")
            stubs = ProcessBuilder("python3", "../stubs/run.py", "--offset", "$OFFSET").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
            repeat(100) { if (runCatching { Socket("127.0.0.1", 18085 + OFFSET).close() }.isSuccess) return; Thread.sleep(100) }
        }

        @AfterClass @JvmStatic
        fun stopStubs() { stubs?.destroy() }
    }

    private val en = AppLanguage.ENGLISH

    /** Changes what the cloud stub says, then has the app ask it. */
    private fun cloudSays(json: String) {
        val c = URL("http://127.0.0.1:${18084 + OFFSET}/_admin/state").openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.outputStream.use { it.write(json.toByteArray()) }
        assertEquals(200, c.responseCode)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).get()
        val job = CoroutineScope(Dispatchers.IO).launch { LivaCloud.hello(activity, "en", true) }
        while (job.isActive) { ShadowLooper.idleMainLooper(); Thread.sleep(5) }
    }

    @Test
    fun maintenanceBanAnnouncementAndReportRequestShowWhenTheCloudSaysSo() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { LivaCloudHost(en, activity.lifecycle, false) }
        cloudSays("{}")
        assertTrue(Dialogs.await("This message comes from the cloud stub."))
        cloudSays("""{"maintenance": "Back at 6"}""")
        assertTrue(Dialogs.await("Back at 6"))
        assertTrue(Dialogs.texts().contains(tr(en, R.string.cloud_maintenance_title)))
        cloudSays("""{"maintenance": null, "reportRequested": true}""")
        assertTrue(Dialogs.await(tr(en, R.string.cloud_report_request_title)))
        cloudSays("""{"reportRequested": false, "banned": {"level": "app", "reason": "Terms broken"}}""")
        assertTrue(Dialogs.await(tr(en, R.string.cloud_banned_title)))
        assertTrue(Dialogs.texts().any { "Terms broken" in it })
        cloudSays("""{"banned": null}""")
    }
}

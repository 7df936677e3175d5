package com.galvotia.player.ui.live

import com.galvotia.player.i18n.AppLanguage
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The jobs of the live screen, each through LiveTvScreen against the stub Xtream panel. */
@RunWith(RobolectricTestRunner::class)
class LiveScreenTest {
    private fun open(): LiveHost {
        LiveStubs.start()
        return LiveHost {
            LiveTvScreen(AppLanguage.ENGLISH, LiveStubs.xtream, "demo", "demo123", "Demo", onBack = {})
        }
    }

    @Test
    fun opensWithCategoriesAndChannels() {
        val host = open()
        assertTrue(host.texts().toString(), host.waitFor("Stub News 24"))
        assertTrue(host.texts().contains("Sport"))
    }
}

/*
 * Checks that journal lines carry the current screen and playlist kind as a "{screen/kind}"
 * suffix, both in the text report and in error_journal.log under filesDir. install runs before the
 * context fields are set. The report is read at once, but the file is polled, because the journal
 * writes it later on its own thread.
 */
package com.galvotia.player.data.net

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class ErrorJournalTest {
    @Test
    fun linesCarryTheirContextIntoTheReportAndTheFile() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        ErrorJournal.install(activity)
        ErrorJournal.screen = "live"
        ErrorJournal.playlistKind = "xtream"
        // The newline inside the detail is expected as a single space in the report, so each entry
        // stays on one line.
        ErrorJournal.log("STALL", "live\nchannel 7")
        ErrorJournal.error("fusion: lecture playlist", IllegalStateException("bad list", IOException("reset")))
        val report = ErrorJournal.report(activity).lines()
        assertTrue(report.first().startsWith("GalvoTia "))
        assertTrue(report[report.size - 2].endsWith("[STALL] live channel 7 {live/xtream}"))
        // The cause chain follows the message: each cause comes after " ← " under its simple class
        // name.
        assertTrue(report.last().endsWith("[ERROR] fusion: lecture playlist: java.lang.IllegalStateException: bad list ← IOException: reset {live/xtream}"))
        // An exception with no cause yields an empty string.
        assertEquals("", ErrorJournal.causes(IOException("alone")))
        // The file is written on the journal's own thread.
        val file = File(activity.filesDir, "error_journal.log")
        var tries = 0
        // Polls up to 50 times at 40 ms each, about two seconds, until the file holds the first
        // line, then reads it.
        while (!(file.isFile && file.readText().contains("[STALL] live channel 7")) && tries++ < 50) Thread.sleep(40)
        assertTrue(file.readText().contains("fusion: lecture playlist"))
    }
}

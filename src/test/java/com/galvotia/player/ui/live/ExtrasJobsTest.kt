/*
 * Exercises the live TV extras against the local Xtream test server, each through its own
 * composable inside a LiveHost or through its engine object directly. setUp makes the demo account
 * current and loads its channel list before every test, channel picks one of those channels by
 * stream id, and LiveHost.closeAll runs after each test. The tests cover the guide grid, catch-up,
 * local timeshift, reminders, keyword alerts, the sport hub, split screen and the phone player
 * layouts. Reminders is an object shared by the whole process, so its asserts look for their own
 * entries and never compare the whole list.
 */
package com.galvotia.player.ui.live

import android.content.res.Configuration
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.galvotia.player.data.settings.DisplayModeOverride
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.xtream.StubServers
import com.galvotia.player.data.xtream.XtreamApi
import com.galvotia.player.data.xtream.XtreamEpgProgram
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.i18n.AppLanguage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The live TV extras, each through its own screen or engine, against the stub Xtream panel. */
@RunWith(RobolectricTestRunner::class)
class ExtrasJobsTest {
    /**
     * A getter, so each read returns the application Robolectric holds at that moment.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    private val en = AppLanguage.ENGLISH
    private lateinit var channels: List<XtreamLiveChannel>
    /**
     * first throws when no channel has the id, so a test fails at once if the server's list lacks
     * it.
     */
    private fun channel(id: Int) = channels.first { it.streamId == id }

    @Before
    fun setUp() {
        // Runs before every test, so each starts with Stub as the current account and a freshly
        // loaded channel list.
        PlaylistAccounts.upsertCurrent(context, "Stub", StubServers.base("xtream"), "demo", "demo123")
        // runBlocking because setUp cannot suspend; getOrThrow fails the test if the list does not
        // load.
        channels = runBlocking { XtreamApi(StubServers.base("xtream"), "demo", "demo123").loadLiveChannels().getOrThrow() }
    }

    @After
    fun close() = LiveHost.closeAll()

    /**
     * Walks the whole view tree from the decor view and collects each ExoPlayer that a PlayerView
     * holds; a player not set on a PlayerView is not found.
     */
    private fun players(host: LiveHost): List<ExoPlayer> {
        val found = ArrayList<ExoPlayer>()
        fun walk(v: View) {
            if (v is PlayerView) (v.player as? ExoPlayer)?.let(found::add)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(host.activity.window.decorView)
        return found
    }

    /**
     * Matches "/<id>." in the current URI, so ".../103.ts" counts for 103 but not for 10; with no
     * current item the string is "null" and the result is false.
     */
    private fun ExoPlayer.plays(id: Int) = currentMediaItem?.localConfiguration?.uri.toString().contains("/$id.")

    @Test
    fun guideGridBrowsesTimeAndWatchesReplaysAndReminds() {
        var watched: XtreamLiveChannel? = null
        var replayed: Pair<XtreamLiveChannel, XtreamEpgProgram>? = null
        // The callbacks record the channel to watch and the channel and programme to replay; the
        // third is ignored.
        val host = LiveHost {
            GuideGridScreen(
                en, StubServers.base("xtream"), "demo", "demo123", channels, listOf(CategoryEntry("ALL", "All")),
                { watched = it }, { c, p -> replayed = c to p }, {},
            )
        }
        assertTrue(host.waitFor("Stub News 24"))
        // The lane fills with the channel's guide, loaded from the panel.
        val news = listOf("Morning Headlines", "Business Today", "World Desk", "Weather Watch")
        var loaded = false
        // Polls at most 100 times, advancing 100 ms only after a miss, so the wait is bounded by
        // about 10 s of host time; endsWith lets text stand before the title in the same string.
        repeat(100) { if (!loaded) loaded = host.texts().any { t -> news.any { t.endsWith(it) } }.also { if (!it) host.advance(100) } }
        assertTrue(loaded)
        // OK on the first lane now: its airing programme can be watched.
        host.key(KeyEvent.KEYCODE_DPAD_CENTER)
        host.click("Watch")
        assertEquals(101, watched?.streamId)
        // Two hours back the programme has ended; the channel keeps 3 days of archive.
        repeat(4) { host.key(KeyEvent.KEYCODE_DPAD_LEFT) }
        host.key(KeyEvent.KEYCODE_DPAD_CENTER)
        host.click("Watch again")
        assertEquals(101, replayed?.first?.streamId)
        // The replayed programme's real end must not be after now, so only an ended programme is
        // offered for replay.
        assertTrue(replayed!!.second.realEnd() <= System.currentTimeMillis())
        // Four hours ahead the programme is still to come: remind me.
        repeat(8) { host.key(KeyEvent.KEYCODE_DPAD_RIGHT) }
        host.key(KeyEvent.KEYCODE_DPAD_CENTER)
        host.click("Remind me")
        // (Reminders is a process-wide store: other tests' entries may stand beside this one.)
        assertTrue(Reminders.state.value.any { it.realStreamId == 101 && it.start > System.currentTimeMillis() })
    }

    @Test
    fun catchupPlaysAPastProgrammeInTheShapeTheServerAcceptsWithItsLengthCapped() {
        val player = ExoPlayer.Builder(context).build()
        // Three hours back plus 12 345 ms, so the start lies off a minute boundary.
        val startMs = System.currentTimeMillis() - 3 * 3_600_000L + 12_345L
        // The call runs on Dispatchers.IO while this thread keeps draining the main looper every
        // 20 ms until the job completes, since the player was built on this thread and its work is
        // queued on the main looper.
        val job = GlobalScope.async(Dispatchers.IO) {
            startCatchupPlayback(player, channel(101), StubServers.base("xtream"), "demo", "demo123", startMs, 300)
        }
        while (!job.isCompleted) {
            shadowOf(android.os.Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val start = runBlocking { job.await() }
        // The start is rounded down to a whole minute: the 12 345 ms past the minute are dropped
        // by subtracting startMs modulo 60 000.
        assertEquals(startMs - startMs % 60_000L, start)
        val url = player.currentMediaItem!!.localConfiguration!!.uri.toString()
        // The length asked for is capped at 240 minutes, whatever shape the server took.
        assertTrue(url, Regex("/240/|duration=240").containsMatchIn(url))
        // Asks for the first 188 bytes, one MPEG-TS packet; any 2xx passes, so both 200 and 206
        // count.
        val code = (java.net.URL(url).openConnection() as java.net.HttpURLConnection).run {
            setRequestProperty("Range", "bytes=0-187"); responseCode.also { disconnect() }
        }
        assertTrue(code in 200..299)
        // A channel without archive has nothing to replay.
        val none = runBlocking { startCatchupPlayback(player, channel(104), StubServers.base("xtream"), "demo", "demo123", startMs, 60) }
        assertNull(none)
        player.release()
    }

    @Test
    fun localTimeshiftRecordsALiveChannelWithoutArchiveToPlayItBack() {
        LocalTimeshift.init(context, "")
        LocalTimeshift.beginLive("${StubServers.base("xtream")}/live/demo/demo123/104.ts", true)
        LocalTimeshift.startRecorder()
        val deadline = System.currentTimeMillis() + 10_000
        // Waits up to 10 s of real time for at least 1.5 s of recorded stream.
        while (LocalTimeshift.spanMs() < 1_500 && System.currentTimeMillis() < deadline) Thread.sleep(100)
        assertTrue(LocalTimeshift.spanMs() >= 1_500)
        // Rewound to the start of the recording, the local buffer serves the stream's TS packets.
        val source = LocalTimeshift.RoutingDataSource(DefaultDataSource.Factory(context).createDataSource())
        source.open(DataSpec(Uri.parse(LocalTimeshift.uriFor(LocalTimeshift.offsetFor(LocalTimeshift.startTime()!!)))))
        val buffer = ByteArray(188)
        assertEquals(188, source.read(buffer, 0, 188))
        // 0x47 is the MPEG-TS sync byte that starts every packet, so the buffer holds the stream
        // as it came.
        assertEquals(0x47, buffer[0].toInt())
        source.close()
        // Clearing the recording keeps it from reaching later tests.
        LocalTimeshift.clear()
    }

    @Test
    fun aReminderFiresWhenItsProgrammeStartsAndOpensItsChannel() {
        val now = System.currentTimeMillis()
        // Times are offsets from now, with epgOffsetMs taken off so that, once the offset is
        // applied again, the programme starts at now plus from; a from of -60 000 gives a
        // programme that began a minute ago.
        fun show(title: String, from: Long, to: Long) =
            XtreamEpgProgram("c", now + from - epgOffsetMs(), now + to - epgOffsetMs(), title, "")
        // due began a minute ago and runs for an hour, ended ran from two hours to one hour ago,
        // and later starts in an hour.
        val due = Reminders.build(context, channel(101), show("Business Today", -60_000L, 3_600_000L), false)
        val ended = Reminders.build(context, channel(102), show("World Report", -7_200_000L, -3_600_000L), false)
        val later = Reminders.build(context, channel(105), show("The Loop", 3_600_000L, 9_000_000L), false)
        listOf(due, ended, later).forEach { Reminders.add(context, it) }
        var opened: Int? = null
        // ReminderHost gets the composition's lifecycle and a callback that records the channel to
        // open.
        val host = LiveHost { ReminderHost(en, androidx.lifecycle.compose.LocalLifecycleOwner.current.lifecycle) { opened = it } }
        // The title shows in upper case; the wait is up to 3 s.
        assertTrue(host.waitFor("STUB NEWS 24", 3_000))
        host.click("Open channel")
        assertEquals(101, opened)
        // The ended one was consumed unseen and counts as fired; the later one waits for its start.
        val left = Reminders.state.value
        // Firing consumes due, ended is consumed without being shown, and later stays queued.
        assertTrue(later in left && due !in left && ended !in left)
        assertTrue(Reminders.wasFired(ended.id))
        assertTrue(host.texts().none { it == "WORLD REPORT" || it == "THE LOOP" })
    }

    @Test
    fun aKeywordAlertFindsAMatchingProgramme() {
        val api = XtreamApi(StubServers.base("xtream"), "demo", "demo123")
        // The guide is loaded for channel 105 before the alert is set, since scheduling looks for
        // matches in loaded guide data.
        GuideData.ensure(context)
        runBlocking { GuideData.load(channel(105), api, channels) }
        // toggle returns true when it adds the keyword; the keyword is lower case while the
        // matching title is "Cinema Talk", so the match ignores case.
        assertTrue(KeywordAlerts.toggle(context, "cinema talk"))
        KeywordAlerts.schedule(context, channels)
        val found = Reminders.state.value.filter { it.title == "Cinema Talk" }
        assertTrue(found.isNotEmpty())
        // Every match must come from channel 105, the only channel whose guide was loaded.
        assertTrue(found.all { it.realStreamId == 105 })
    }

    @Test
    fun theSportHubListsTheSportProgrammesOfTheGuide() {
        // The hub reads the live catalogue the live screen keeps.
        val data = runBlocking { XtreamApi(StubServers.base("xtream"), "demo", "demo123").loadLiveData().getOrThrow() }
        // The hub reads this saved catalogue, so it must be saved before the host is built.
        LiveTvCache.save(context, StubServers.base("xtream"), "demo", "demo123", data.categories, data.channels)
        val host = LiveHost { SportHubScreen(en, {}, {}) }
        // Up to 20 s for the first programme, since the hub loads guides before it lists anything.
        assertTrue(host.waitFor("Football Live", 20_000))
        assertTrue(host.waitFor("Motor Racing", 5_000))
        // Results shows are not matches.
        assertTrue(host.texts().none { it == "Sport Centre" })
    }

    @Test
    fun splitScreenPlaysASecondChannelWhoseSoundAndZappingMoveWithTheRightPane() {
        // TV mode, so the remote's keys steer the panes.
        SettingsStore.update(context) { it.copy(displayMode = DisplayModeOverride.TV) }
        val player = ExoPlayer.Builder(context).build()
        // The main player plays 101 before the split opens, and the right pane gets 103.
        playChannel(player, channel(101), StubServers.base("xtream"), "demo", "demo123")
        val host = LiveHost {
            SplitScreen(
                player, channel(101), channel(103), channels, emptyList(), listOf(CategoryEntry("ALL", "All")), "ALL", {},
                emptyList(), emptyList(), System.currentTimeMillis(), liveStrings(en), "Stub", StubServers.base("xtream"), "demo", "demo123",
                {}, {}, en, {},
            )
        }
        host.advance(1_000)
        // The split's player is the ExoPlayer in the tree that is not the main one; first throws
        // if there is none.
        val split = players(host).first { it !== player }
        assertTrue(split.plays(103))
        // The sound follows the focused pane: the left one at full volume, the right one muted,
        // until Right moves the focus.
        assertEquals(1f, player.volume)
        assertEquals(0f, split.volume)
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals(0f, player.volume)
        assertEquals(1f, split.volume)
        // Down zaps only the focused right pane, from 103 to 104, while the main player stays on
        // 101.
        host.key(KeyEvent.KEYCODE_DPAD_DOWN)
        assertTrue(split.plays(104))
        assertTrue(player.plays(101))
        player.release()
    }

    @Test
    fun thePortraitPlayerShowsThePanelUnderTheVideoOnAPhoneHeldUpright() {
        SettingsStore.update(context) { it.copy(displayMode = DisplayModeOverride.PHONE) }
        val player = ExoPlayer.Builder(context).build()
        var picked: XtreamLiveChannel? = null
        val host = LiveHost {
            // Overrides the configuration for this composition only: portrait at 411 by 891 dp, so
            // the player lays out as a phone held upright, whatever the test device's
            // configuration is.
            val upright = Configuration(LocalConfiguration.current).apply {
                orientation = Configuration.ORIENTATION_PORTRAIT; screenWidthDp = 411; screenHeightDp = 891
            }
            CompositionLocalProvider(LocalConfiguration provides upright) {
                FullscreenPlayer(
                    player, channel(103), channels, emptyList(), listOf(CategoryEntry("ALL", "All")), "ALL", {}, emptyList(),
                    emptyList(), System.currentTimeMillis(), liveStrings(en), "Stub", StubServers.base("xtream"), "demo", "demo123",
                    { picked = it }, {}, {}, en,
                )
            }
        }
        // The panel under the video lists the category's channels; a tap there switches to that channel.
        assertTrue(host.waitFor("Stub News 24"))
        assertTrue(host.texts().containsAll(listOf("All", "Search")))
        host.click("Stub News 24")
        assertEquals(101, picked?.streamId)
        player.release()
    }

    @Test
    fun theTouchBarUnfoldsItsActionsOverTheVideo() {
        SettingsStore.update(context) { it.copy(displayMode = DisplayModeOverride.PHONE) }
        val player = ExoPlayer.Builder(context).build()
        var picked: XtreamLiveChannel? = null
        val host = LiveHost {
            FullscreenPlayer(
                player, channel(103), channels, emptyList(), listOf(CategoryEntry("ALL", "All")), "ALL", {}, emptyList(),
                emptyList(), System.currentTimeMillis(), liveStrings(en), "Stub", StubServers.base("xtream"), "demo", "demo123",
                { picked = it }, {}, {}, en,
            )
        }
        // Lets the player lay out and its controls appear.
        host.advance(500)
        // The side buttons zap to the next channel of the list.
        host.click("Next channel")
        // From 103 the next channel of the list is 104.
        assertEquals(104, picked?.streamId)
        // The unlabelled toggle at the top right unfolds aspect, settings, stats, list and lock.
        clickTopRightToggle(host)
        // The expected value comes from nextLiveAspect, so the test follows the aspect cycle's
        // order rather than a fixed value.
        val before = SettingsStore.current.aspect
        host.click("Aspect ratio")
        assertEquals(nextLiveAspect(before), SettingsStore.current.aspect)
        host.click("Lock")
        // Locking shows its hint within 2 s.
        assertTrue(host.waitFor("Long press to unlock", 2_000))
        player.release()
    }

    /**
     * Collects every Compose root under the decor view, popups included, and reads their merged
     * nodes.
     */
    private fun clickTopRightToggle(host: LiveHost) {
        val roots = ArrayList<ViewRootForTest>()
        fun walk(v: View) {
            if (v is ViewRootForTest) roots += v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(host.activity.window.decorView)
        // Among clickables with neither text nor description, right minus top favours nodes far
        // right and high up: right 400 at top 20 scores 380 and beats right 300 at top 0.
        val node = roots.flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
            .filter { it.config.getOrNull(SemanticsActions.OnClick) != null && it.config.getOrNull(SemanticsProperties.ContentDescription) == null && it.config.getOrNull(SemanticsProperties.Text) == null }
            .maxBy { it.boundsInRoot.right - it.boundsInRoot.top }
        node.config[SemanticsActions.OnClick].action!!.invoke()
        // Gives the unfolding 300 ms of host time before the buttons are clicked.
        host.advance(300)
    }
}

package com.galvotia.player.ui.settings

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import com.galvotia.player.data.settings.AccountSettingsStore
import com.galvotia.player.data.settings.AppSettings
import com.galvotia.player.data.settings.LivaBackup
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.ui.common.ParentalUi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the settings jobs rest on: channel order moves, the parental code, backup parts. */
@RunWith(RobolectricTestRunner::class)
class SettingsRulesTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun channel(id: Int, category: String) =
        ManagedChannel(id, "c$id", "c$id", category, "", 0, false, false, false, category, category, false)

    @Test
    fun channelOrderMoves() {
        val url = "http://order.test"
        val byCategory = mapOf("a" to listOf(1, 2, 3, 4).map { channel(it, "a") })
        val focused = mutableStateOf<Int?>(null)
        val picked = mutableStateOf<Int?>(3)
        val pending = mutableStateOf<Pair<String, List<Int>>?>(null)
        val orders = { AccountSettingsStore.peek(context, url, "u").channels.orders }
        // A picked channel moves in the pending order only; a drop saves it.
        moveInCategory(byCategory, focused, picked, pending, context, "acc", url, "u", channel(3, "a"), -2)
        assertEquals("a" to listOf(3, 1, 2, 4), pending.value)
        assertNull(orders()["a"])
        val checked = mutableStateListOf<Int>()
        val moving = mutableStateOf(false)
        val multi = mutableStateOf<String?>(null)
        dropChannel(checked, pending, context, "acc", url, "u", picked, moving, multi)
        assertEquals(listOf(3, 1, 2, 4), orders()["a"])
        assertNull(picked.value)
        // From the menu (nothing picked) a move is saved at once; moves stop at either end.
        moveInCategory(byCategory, focused, picked, pending, context, "acc", url, "u", channel(1, "a"), 9)
        assertEquals(listOf(2, 3, 4, 1), orders()["a"])
        // A group move gathers the checked channels as a block and moves it.
        checked.addAll(listOf(1, 4))
        pending.value = "a" to listOf(1, 2, 3, 4)
        moveGroup(checked, pending, 1)
        assertEquals("a" to listOf(2, 1, 4, 3), pending.value)
        moveGroup(checked, pending, 5)
        assertEquals("a" to listOf(2, 3, 1, 4), pending.value)
        // A category moves among its own panel only, here a plain list with no panels.
        val categoryOrder = mutableStateOf<List<String>?>(null)
        val pickedCategory = mutableStateOf<String?>("y")
        moveCategory(listOf("x", "y", "z"), categoryOrder, pickedCategory, listOf("FAVORITES", "x", "y", "z"), context, url, "u", "y", -1)
        assertEquals(listOf("y", "x", "z"), categoryOrder.value)
        dropCategory(categoryOrder, listOf("FAVORITES", "x", "y", "z"), context, url, "u", pickedCategory)
        // Favorites keeps its place in the stored order.
        assertEquals(listOf("FAVORITES", "y", "x", "z"), AccountSettingsStore.peek(context, url, "u").live.order)
    }

    @Test
    fun parentalCodeRules() {
        assertFalse(AppSettings(parentalPin = "123").parentalEnabled)
        assertTrue(AppSettings(parentalPin = "1234").parentalEnabled)
        assertFalse(AppSettings(parentalPin = "12345").parentalEnabled)
        SettingsStore.ensure(context)
        var ran = 0
        // Without a code the action runs at once; with one it waits for the code.
        ParentalUi.ask { ran++ }
        assertEquals(1, ran)
        ParentalUi.changeCode()
        assertEquals(ParentalUi.Kind.CREATE, ParentalUi.request?.kind)
        SettingsStore.update(context) { it.copy(parentalPin = "1234") }
        ParentalUi.ask { ran++ }
        assertEquals(ParentalUi.Kind.ASK, ParentalUi.request?.kind)
        ParentalUi.finish(false)
        assertEquals(1, ran)
        ParentalUi.ask { ran++ }
        ParentalUi.finish(true)
        assertEquals(2, ran)
        ParentalUi.changeCode()
        assertEquals(ParentalUi.Kind.CHANGE, ParentalUi.request?.kind)
    }

    @Test
    fun backupImportsOnlyTheChosenParts() {
        SettingsStore.ensure(context)
        PlaylistAccounts.add(context, "Kept", "http://backup.test", "u", "p")
        SettingsStore.update(context) { it.copy(seekStepSeconds = 60) }
        val backup = (LivaBackup.parse(LivaBackup.export(context)) as LivaBackup.Parsed.Ok).backup
        PlaylistAccounts.list(context).forEach { PlaylistAccounts.remove(context, it.id) }
        SettingsStore.update(context) { it.copy(seekStepSeconds = 10) }
        val importing = mutableStateOf(true)
        val result = mutableStateOf<LivaBackup.Result?>(null)
        val failed = mutableStateOf(false)
        // The app restarts after an import, so what it comes back with is the stored file.
        val seekStep = { context.getSharedPreferences("galvotia_settings", 0).getInt("seek_step_seconds", 0) }
        // Playlists without the app settings: the account comes back, the settings stay.
        runBlocking {
            runInboxImport(context, backup, mutableStateOf(true), mutableStateOf(false), mutableStateOf(false), importing, result, failed)
        }
        assertTrue(PlaylistAccounts.list(context).any { it.label == "Kept" })
        assertEquals(10, seekStep())
        assertFalse(importing.value)
        assertTrue(result.value!!.ok)
        // App settings alone bring the settings back.
        runBlocking {
            runInboxImport(context, backup, mutableStateOf(false), mutableStateOf(false), mutableStateOf(true), importing, result, failed)
        }
        assertEquals(60, seekStep())
    }
}

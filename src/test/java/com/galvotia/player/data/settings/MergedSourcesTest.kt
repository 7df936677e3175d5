/*
 * Checks how MergedSources picks which saved accounts are merged, and how UserCategories stays
 * tied to one account. Each test adds accounts through PlaylistAccounts and then reads the results
 * back through MergedSources, UserCategories and the active account id, so the order of calls
 * within a test matters.
 */
package com.galvotia.player.data.settings

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MergedSourcesTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun mergedSourcesKeepTheActiveAccountAndNeverEmpty() {
        val a = PlaylistAccounts.add(context, "A", "http://127.0.0.1:8083", "a", "p")
        val b = PlaylistAccounts.add(context, "B", "http://127.0.0.1:8084", "b", "p")
        // With two accounts added, refresh is expected to return only a, so an account added later
        // starts outside the merge.
        assertEquals(listOf(a), MergedSources.refresh(context))
        MergedSources.toggle(context, b.id)
        // Toggling b on appends it after a, so selectedIds keeps the order in which accounts were
        // selected.
        assertEquals(listOf(a.id, b.id), MergedSources.selectedIds.value)
        // Dropping the active account hands the session to the first one left.
        MergedSources.toggle(context, a.id)
        assertEquals(b.id, PlaylistAccounts.activeId(context))
        MergedSources.toggle(context, b.id)
        // Toggling off b, the only account left, still leaves b selected, because the selection is
        // never emptied.
        assertEquals(listOf(b), MergedSources.selected(context))
        // The test expects an unknown id to be accepted without an error, and selectOnly then
        // leaves exactly a selected and active.
        MergedSources.toggle(context, "unknown")
        MergedSources.selectOnly(context, a.id)
        assertEquals(listOf(a.id), MergedSources.selectedIds.value)
        assertEquals(a.id, PlaylistAccounts.activeId(context))
    }

    @Test
    fun userCategoriesHoldChannelsOfTheirAccount() {
        val acc = PlaylistAccounts.add(context, "U", "http://127.0.0.1:8085", "u", "p")
        // The name is passed with spaces around it, and create returns a nullable category, so a
        // null result fails the test here.
        val sports = UserCategories.create(context, "  Sports ", acc.id)!!
        // Items are keys made of an account id, a colon and a number; the key with another
        // account's id is still kept in this category.
        UserCategories.addAll(context, sports.id, listOf("${acc.id}:1", "${acc.id}:2", "other:3"))
        UserCategories.removeAll(context, sports.id, listOf("${acc.id}:1"))
        assertEquals(listOf("${acc.id}:2", "other:3"), UserCategories.list(context).single { it.id == sports.id }.items)
        // Removing the account takes its categories and its channels elsewhere with it.
        PlaylistAccounts.remove(context, acc.id)
        assertEquals(emptyList<UserCategory>(), UserCategories.list(context).filter { it.id == sports.id })
    }
}

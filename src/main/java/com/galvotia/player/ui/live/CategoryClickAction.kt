/*
 * Click handler for a category row in the fullscreen drawer: outside selection mode it opens that
 * category through openDrawerCategory, and in selection mode it moves focus to the exit control
 * instead.
 */
package com.galvotia.player.ui.live

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

internal class CategoryClickAction(
    private val selecting: Boolean,
    private val entry: CategoryEntry,
    private val thisItems: LazyItemScope,
    private val controlsVersion: MutableState<Int>,
    private val lockContext: Context,
    private val fullscreenCategoryId: MutableState<String>,
    private val drawer: MutableState<FullscreenDrawer>,
    private val selectExit: FocusRequester,
) : () -> Boolean {
    override fun invoke(): Boolean {
        if (!selecting) {
            openDrawerCategory(lockContext, fullscreenCategoryId, drawer, entry.id)
        } else {
            // Failures here are ignored.
            runCatching { selectExit.requestFocus() }
        }
        // Reached on both branches, so every click bumps controlsVersion and returns true.
        controlsVersion.value++
        return true
    }
}

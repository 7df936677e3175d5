package com.galvotia.player.ui.live

import android.content.Context
import androidx.compose.runtime.MutableState
import unnamed.te1
import unnamed.zr0

private class CategoryClickAction(
    private val selecting: Boolean,
    private val entry: CategoryEntry,
    private val thisItems: te1,
    private val controlsVersion: MutableState<Int>,
    private val lockContext: Context,
    private val fullscreenCategoryId: MutableState<String>,
    private val drawer: MutableState<FullscreenDrawer>,
    private val selectExit: zr0,
) : () -> Boolean {
    override fun invoke(): Boolean {
        // Outside selection mode this opens the category in the drawer; in selection mode it runs
        // the exit.
        if (!selecting) {
            openDrawerCategory(lockContext, fullscreenCategoryId, drawer, entry.id)
        } else {
            // Failures here are ignored.
            runCatching { zr0.a(selectExit) }
        }
        // Incremented on both paths, and true is returned whichever branch ran.
        controlsVersion.value++
        return true
    }
}

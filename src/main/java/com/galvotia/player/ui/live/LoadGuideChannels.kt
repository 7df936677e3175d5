/*
 * Suspends to load a guide channel snapshot via GuideChannels.
 */
package com.galvotia.player.ui.live

import android.content.Context

private suspend fun loadGuideChannels(context: Context): GuideChannels.Snapshot =
    GuideChannels.load(context)

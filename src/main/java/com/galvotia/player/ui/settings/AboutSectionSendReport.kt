/*
 * Sends a report through LivaCloud with false and returns its Boolean.
 */
package com.galvotia.player.ui.settings

import android.content.Context
import com.galvotia.player.data.net.LivaCloud

internal suspend fun sendReportOk(context: Context): Boolean = LivaCloud.sendReport(context, false)

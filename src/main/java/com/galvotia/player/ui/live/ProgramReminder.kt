/*
 * Describes a reminder for one channel program, with its time span and sport flag.
 */
package com.galvotia.player.ui.live

data class ProgramReminder(
    val id: String,
    val accountId: String,
    val realStreamId: Int,
    val channelName: String,
    val title: String,
    val start: Long,
    val end: Long,
    val sport: Boolean,
) {
}

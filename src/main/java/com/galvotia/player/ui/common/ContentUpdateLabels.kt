/*
 * Bundles fifteen display strings into one immutable value that, as a data class, compares by
 * content.
 */
package com.galvotia.player.ui.common

internal data class ContentUpdateLabels(
    val title: String,
    val liveTv: String,
    val vod: String,
    val series: String,
    val guide: String,
    val updating: String,
    val waiting: String,
    val done: String,
    val failed: String,
    val empty: String,
    val pleaseWait: String,
    val nextUpdate: String,
    val finish: String,
    val playlist: String,
    val saving: String,
)

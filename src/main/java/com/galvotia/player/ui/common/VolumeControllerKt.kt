/*
 * Creates one VolumeController per Context and polls it every 250 ms while in composition, so
 * volume changes made with the system keys reach its state.
 */
@file:JvmName("VolumeControllerKt")

package com.galvotia.player.ui.common

import android.content.Context
import android.media.AudioManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.delay

/**
 * Sesi kendi VolumeController'ı üzerinden yönetir.
 */
@Composable
fun rememberVolumeController(): VolumeController {
    val ctx = LocalContext.current
    val vc = remember(ctx) {
        val am = ctx.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        VolumeController(am)
    }
    // Sistem tuşlarından ses değişimini de yakala (yoklama)
    LaunchedEffect(vc) {
        vc.sync()
        // The loop ends only when the effect is cancelled, as when the composable leaves
        // composition or vc changes.
        while (true) {
            delay(250)
            vc.sync()
        }
    }
    return vc
}

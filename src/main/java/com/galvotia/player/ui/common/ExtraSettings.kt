/*
 * Keeps each toggle as Compose state so that readers recompose when it changes, with private
 * setters so writes go through the set functions. ensure loads all values from one
 * SharedPreferences file on its first call. Every setter calls ensure first, then updates the
 * state, then persists the key. techInfo is also mirrored into StatsPreference on load and on each
 * change.
 */
package com.galvotia.player.ui.common

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Settings with no other home (PiP, background audio, volume leveling, data saver,
 * subtitle translation, TV link, tech info, live fullscreen first), backed by SharedPreferences.
 */
object ExtraSettings {
   /**
    * These initial values serve until ensure runs, and they match the defaults it passes to
    * getBoolean.
    */
   var pip: Boolean by mutableStateOf(true)
      private set
   var backgroundAudio: Boolean by mutableStateOf(false)
      private set
   var volumeLeveling: Boolean by mutableStateOf(false)
      private set
   var dataSaver: Boolean by mutableStateOf(false)
      private set
   var subtitleTranslate: Boolean by mutableStateOf(false)
      private set
   var tvLink: Boolean by mutableStateOf(true)
      private set
   var techInfo: Boolean by mutableStateOf(false)
      private set
   /** Defaults to off. */
   var liveFullscreenFirst: Boolean by mutableStateOf(false)
      private set
   /**
    * This is the file name that store and ensure spell out literally; all three must stay equal,
    * or reads and writes split across files.
    */
   private const val PREFS = "extra_settings"
   private var loaded = false

   private fun store(context: Context, key: String, value: Boolean) {
      // Mode 0 is private. apply writes in the background, so the state field already holds the
      // new value before the write finishes.
      context.getApplicationContext().getSharedPreferences("extra_settings", 0).edit().putBoolean(key, value).apply()
   }

   fun ensure(context: Context) {
      if (!loaded) {
         // Set before reading, so every later call returns at once.
         loaded = true
         val p: SharedPreferences = context.getApplicationContext().getSharedPreferences("extra_settings", 0)
         pip = p.getBoolean("pip", true)
         backgroundAudio = p.getBoolean("background_audio", false)
         volumeLeveling = p.getBoolean("volume_leveling", false)
         dataSaver = p.getBoolean("data_saver", false)
         subtitleTranslate = p.getBoolean("subtitle_translate", false)
         tvLink = p.getBoolean("tv_link", true)
         techInfo = p.getBoolean("tech_info", false)
         liveFullscreenFirst = p.getBoolean("live_fullscreen_first", false)
         StatsPreference.INSTANCE.setShow(this.techInfo)
      }
   }

   fun setPip(ctx: Context, value: Boolean) {
      // Loading first keeps a later first ensure from overwriting this new value with the stored
      // one.
      this.ensure(ctx)
      this.pip = value
      this.store(ctx, "pip", value)
   }

   fun setBackgroundAudio(ctx: Context, value: Boolean) {
      this.ensure(ctx)
      this.backgroundAudio = value
      this.store(ctx, "background_audio", value)
   }

   fun setVolumeLeveling(ctx: Context, value: Boolean) {
      this.ensure(ctx)
      this.volumeLeveling = value
      this.store(ctx, "volume_leveling", value)
   }

   fun setDataSaver(ctx: Context, value: Boolean) {
      this.ensure(ctx)
      this.dataSaver = value
      this.store(ctx, "data_saver", value)
   }

   fun setSubtitleTranslate(ctx: Context, value: Boolean) {
      this.ensure(ctx)
      this.subtitleTranslate = value
      this.store(ctx, "subtitle_translate", value)
   }

   fun setTvLink(ctx: Context, value: Boolean) {
      this.ensure(ctx)
      this.tvLink = value
      this.store(ctx, "tv_link", value)
   }

   fun setTechInfo(ctx: Context, value: Boolean) {
      this.ensure(ctx)
      this.techInfo = value
      this.store(ctx, "tech_info", value)
      // Keeps StatsPreference in step with the stored value.
      StatsPreference.INSTANCE.setShow(value)
   }

   fun setLiveFullscreenFirst(ctx: Context, value: Boolean) {
      this.ensure(ctx)
      this.liveFullscreenFirst = value
      this.store(ctx, "live_fullscreen_first", value)
   }
}

package com.galvotia.player.ui.common;

import android.content.Context;
import android.content.SharedPreferences;

import unnamed.MutableState2;
import unnamed.StateFactory;

/**
 * Settings with no other home (PiP, background audio, volume leveling, data saver,
 * subtitle translation, TV link, tech info, live fullscreen first), backed by SharedPreferences.
 */
public final class ExtraSettings {
   /**
    * These initial values match the defaults used in ensure, so reads before loading see the same
    * values.
    */
   private static final MutableState2 pipState;
   private static final MutableState2 backgroundAudioState;
   private static final MutableState2 volumeLevelingState;
   private static final MutableState2 dataSaverState;
   private static final MutableState2 subtitleTranslateState;
   private static final MutableState2 tvLinkState;
   private static final MutableState2 techInfoState;
   private static final MutableState2 liveFullscreenFirstState;
   public static final ExtraSettings INSTANCE;
   private static final String PREFS = "extra_settings";
   /**
    * Set once per process. A later ensure with another context does not reload, and there is no
    * synchronization.
    */
   private static boolean loaded;

   private final void store(Context context, String key, boolean value) {
      // Uses the application context so the prefs file is not tied to an activity. apply writes
      // asynchronously, after the in-memory state has already changed.
      context.getApplicationContext().getSharedPreferences("extra_settings", 0).edit().putBoolean(key, value).apply();
   }

   public final void ensure(Context context) {
      if (!loaded) {
         // Set before reading, so if loading throws partway, it is not retried and the remaining
         // states keep their defaults.
         loaded = true;
         SharedPreferences p = context.getApplicationContext().getSharedPreferences("extra_settings", 0);
         setPip(p.getBoolean("pip", true));
         setBackgroundAudio(p.getBoolean("background_audio", false));
         setVolumeLeveling(p.getBoolean("volume_leveling", false));
         setDataSaver(p.getBoolean("data_saver", false));
         setSubtitleTranslate(p.getBoolean("subtitle_translate", false));
         setTvLink(p.getBoolean("tv_link", true));
         setTechInfo(p.getBoolean("tech_info", false));
         setLiveFullscreenFirst(p.getBoolean("live_fullscreen_first", false));
         // StatsPreference mirrors tech_info both at load and in setTechInfo.
         StatsPreference.INSTANCE.setShow(this.getTechInfo());
      }
   }

   public final boolean getPip() {
      return (Boolean)pipState.getValue();
   }

   /**
    * ensure runs before the change, so the first write happens after all values are loaded from
    * prefs.
    */
   public final void setPip(Context ctx, boolean value) {
      this.ensure(ctx);
      this.setPip(value);
      this.store(ctx, "pip", value);
   }

   public final boolean getBackgroundAudio() {
      return (Boolean)backgroundAudioState.getValue();
   }

   public final void setBackgroundAudio(Context ctx, boolean value) {
      this.ensure(ctx);
      this.setBackgroundAudio(value);
      this.store(ctx, "background_audio", value);
   }

   public final boolean getVolumeLeveling() {
      return (Boolean)volumeLevelingState.getValue();
   }

   public final void setVolumeLeveling(Context ctx, boolean value) {
      this.ensure(ctx);
      this.setVolumeLeveling(value);
      this.store(ctx, "volume_leveling", value);
   }

   public final boolean getDataSaver() {
      return (Boolean)dataSaverState.getValue();
   }

   public final void setDataSaver(Context ctx, boolean value) {
      this.ensure(ctx);
      this.setDataSaver(value);
      this.store(ctx, "data_saver", value);
   }

   public final boolean getSubtitleTranslate() {
      return (Boolean)subtitleTranslateState.getValue();
   }

   public final void setSubtitleTranslate(Context ctx, boolean value) {
      this.ensure(ctx);
      this.setSubtitleTranslate(value);
      this.store(ctx, "subtitle_translate", value);
   }

   public final boolean getTvLink() {
      return (Boolean)tvLinkState.getValue();
   }

   public final void setTvLink(Context ctx, boolean value) {
      this.ensure(ctx);
      this.setTvLink(value);
      this.store(ctx, "tv_link", value);
   }

   public final boolean getTechInfo() {
      return (Boolean)techInfoState.getValue();
   }

   public final void setTechInfo(Context ctx, boolean value) {
      this.ensure(ctx);
      this.setTechInfo(value);
      this.store(ctx, "tech_info", value);
      // Keeps StatsPreference in step with the stored value.
      StatsPreference.INSTANCE.setShow(value);
   }

   /** Defaults to off. */
   public final boolean getLiveFullscreenFirst() {
      return (Boolean)liveFullscreenFirstState.getValue();
   }

   public final void setLiveFullscreenFirst(Context ctx, boolean value) {
      this.ensure(ctx);
      this.setLiveFullscreenFirst(value);
      this.store(ctx, "live_fullscreen_first", value);
   }

   /**
    * These private setters change only the in-memory state and persist nothing. ensure uses them
    * while loading.
    */
   private final void setPip(boolean value) {
      pipState.setValue(value);
   }

   private final void setBackgroundAudio(boolean value) {
      backgroundAudioState.setValue(value);
   }

   private final void setVolumeLeveling(boolean value) {
      volumeLevelingState.setValue(value);
   }

   private final void setDataSaver(boolean value) {
      dataSaverState.setValue(value);
   }

   private final void setSubtitleTranslate(boolean value) {
      subtitleTranslateState.setValue(value);
   }

   private final void setTvLink(boolean value) {
      tvLinkState.setValue(value);
   }

   private final void setTechInfo(boolean value) {
      techInfoState.setValue(value);
   }

   private final void setLiveFullscreenFirst(boolean value) {
      liveFullscreenFirstState.setValue(value);
   }

   private ExtraSettings() {
   }

   static {
      INSTANCE = new ExtraSettings();
      Boolean on = Boolean.TRUE;
      pipState = StateFactory.mutableStateOf(on);
      Boolean off = Boolean.FALSE;
      backgroundAudioState = StateFactory.mutableStateOf(off);
      volumeLevelingState = StateFactory.mutableStateOf(off);
      dataSaverState = StateFactory.mutableStateOf(off);
      subtitleTranslateState = StateFactory.mutableStateOf(off);
      tvLinkState = StateFactory.mutableStateOf(on);
      techInfoState = StateFactory.mutableStateOf(off);
      liveFullscreenFirstState = StateFactory.mutableStateOf(off);
   }
}

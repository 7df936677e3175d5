/*
 * Works out which layout the UI should use: a display-mode override from the settings forces
 * phone, tablet or TV, and auto mode falls back to device detection. isTvDevice is the base check.
 * It is a plain method that takes a Context, so it can also be called outside composition.
 * isCompactDevice and isPhoneLayout read the configuration and context from the composer and
 * branch on the same setting. The button-size helpers build on isCompactDevice. A detected TV
 * result is cached in a static field, so detection runs at most once per process once a value has
 * been stored.
 */
package com.galvotia.player.ui.common;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import com.galvotia.player.data.settings.DisplayModeOverride;
import com.galvotia.player.data.settings.SettingsStore;

import java.util.WeakHashMap;

import unnamed.Composer;
import unnamed.ComposableFilter;
import unnamed.ComposerImpl;
import unnamed.CompositionLocal;
import unnamed.InsetsAccess;
import unnamed.InsetsConverter;
import unnamed.ProvidableLocal;
import unnamed.Unreachable;
import unnamed.ValueProvider;
import unnamed.WeakCache;

/**
 * Resolves the effective layout from the user's display-mode override (phone, tablet, TV),
 * or from device detection in auto mode.
 */
public final class DeviceModeKt {
   /**
    * Composition local read only on TV branches of isCompactDevice; a provided value of true gives
    * a TV the non-compact layout.
    */
   private static final ProvidableLocal LocalTvFullSize;
   /**
    * Null until the first auto-mode lookup in isTvDevice. Only isTvDevice writes it, so the first
    * stored result stands afterwards, even if the display mode later changes.
    */
   private static volatile Boolean detectedTv;

   private static final boolean LocalTvFullSize$lambda$1() {
      return false;
   }

   public static boolean defaultLocalTvFullSize() {
      return LocalTvFullSize$lambda$1();
   }

   /**
    * Counts a device as a TV when the UI mode manager reports television or the leanback feature
    * is present. If the service is not a UiModeManager, only the feature check decides.
    */
   private static final boolean detectTv(Context context) {
      Object service = context.getSystemService("uimode");
      UiModeManager manager = service instanceof UiModeManager ? (UiModeManager)service : null;
      // mode type 4 is television
      return (manager != null && manager.getCurrentModeType() == 4) || context.getPackageManager().hasSystemFeature("android.software.leanback");
   }

   public static final ProvidableLocal getLocalTvFullSize() {
      return LocalTvFullSize;
   }

   /**
    * The override decides directly for phone and tablet; TV defers to LocalTvFullSize. In auto
    * mode, a non-TV device with smallestScreenWidthDp 411 is compact, while one with 800 is not.
    */
   public static final boolean isCompactDevice(Composer composer, int changed) {
      ComposerImpl impl = (ComposerImpl)composer;
      Configuration configuration = (Configuration)impl.consume(AndroidCompositionLocals_androidKt.LocalConfiguration);
      Context context = (Context)impl.consume(AndroidCompositionLocals_androidKt.LocalContext);
      boolean compact;
      switch (SettingsStore.INSTANCE.getCurrent().getDisplayMode()) {
         case TV:
            // Each branch opens and closes its own replace group, so switching modes between
            // recompositions changes the group instead of misaligning the composer's slots.
            impl.startReplaceGroup(-219739955);
            compact = !((Boolean)impl.consume(getLocalTvFullSize())).booleanValue();
            impl.end(false);
            break;
         case TABLET:
            impl.startReplaceGroup(1778060123);
            impl.end(false);
            compact = false;
            break;
         case PHONE:
            impl.startReplaceGroup(1777763478);
            impl.end(false);
            compact = true;
            break;
         case AUTO:
            impl.startReplaceGroup(-219736011);
            if (isTvDevice(context)) {
               impl.startReplaceGroup(1778139829);
               compact = !((Boolean)impl.consume(getLocalTvFullSize())).booleanValue();
               impl.end(false);
            } else {
               impl.startReplaceGroup(1778201860);
               impl.end(false);
               compact = configuration.smallestScreenWidthDp < 600;
            }

            impl.end(false);
            break;
         default:
            impl.startReplaceGroup(-219749490);
            impl.end(false);
            Unreachable.noWhenBranchMatched();
            return false;
      }

      return compact;
   }

   /**
    * Unlike isCompactDevice, a TV is never a phone layout, whatever LocalTvFullSize holds. In auto
    * mode, a 411 dp non-TV device returns true and any detected TV returns false.
    */
   public static final boolean isPhoneLayout(Composer composer, int changed) {
      ComposerImpl impl = (ComposerImpl)composer;
      Configuration configuration = (Configuration)impl.consume(AndroidCompositionLocals_androidKt.LocalConfiguration);
      Context context = (Context)impl.consume(AndroidCompositionLocals_androidKt.LocalContext);
      boolean phone;
      switch (SettingsStore.INSTANCE.getCurrent().getDisplayMode()) {
         case TV:
         case TABLET:
            phone = false;
            break;
         case PHONE:
            phone = true;
            break;
         case AUTO:
            phone = !isTvDevice(context) && configuration.smallestScreenWidthDp < 600;
            break;
         default:
            Unreachable.noWhenBranchMatched();
            return false;
      }

      return phone;
   }

   /**
    * The setting is read on every call. Only auto mode touches the cache, so a TV or phone
    * override is reflected at once.
    */
   public static final boolean isTvDevice(Context context) {
      switch (SettingsStore.INSTANCE.getCurrent().getDisplayMode()) {
         case TV:
            return true;
         case TABLET:
         case PHONE:
            return false;
         case AUTO:
            Boolean cached = detectedTv;
            if (cached != null) {
               return cached;
            } else {
               boolean detected = detectTv(context);
               detectedTv = detected;
               return detected;
            }
         default:
            Unreachable.noWhenBranchMatched();
            return false;
      }
   }

   /**
    * The changed argument is ignored; isCompactDevice receives 0. It returns 34 for compact
    * layouts and 43 otherwise.
    */
   public static final float livaButtonSize(Composer composer, int changed) {
      return isCompactDevice(composer, 0) ? 34.0F : 43.0F;
   }

   public static final float livaButtonIconSize(Composer composer, int changed) {
      return isCompactDevice(composer, 0) ? 16.0F : 19.0F;
   }

   /**
    * Converts the insets currently exposed through the composer into a ComposableFilter.
    */
   public static final ComposableFilter stableInsets(Composer composer, int changed) {
      // reading the map initializes the insets holder class
      WeakHashMap map = WeakCache.map;
      return InsetsConverter.convert(InsetsAccess.current(composer).insets);
   }

   public DeviceModeKt() {
   }

   static {
      ValueProvider provider = new ValueProvider(15);
      LocalTvFullSize = new CompositionLocal(provider, 1);
   }
}

/*
 * Translates the user's Dolby settings into MIME preferences on a Media3 track-selection builder.
 * It also exposes the cached capability probe to composables, remembered per Context.
 */
package com.galvotia.player.ui.common;

import android.content.Context;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;
import androidx.media3.common.TrackSelectionParameters;

import com.galvotia.player.data.settings.AppSettings;
import com.galvotia.player.data.settings.DolbyMode;

import unnamed.Composer;
import unnamed.ComposerImpl;
import unnamed.EmptyComposerSlot;
import unnamed.Unreachable;

/**
 * Applies the Dolby video and audio preferences from the settings to the track selection.
 */
public final class DolbySupportKt {
   public static final String DOLBY_PASSTHROUGH = "passthrough";

   /**
    * AUTO leaves the builder's preference for that track type untouched. PREFER lists Dolby types
    * first, ahead of the plain codecs. OFF lists only non-Dolby types. Video and audio are decided
    * independently.
    */
   public static final void applyDolbyPreferences(TrackSelectionParameters.Builder builder, AppSettings settings) {
      switch (WhenMappings.$EnumSwitchMapping$0[settings.getDolbyVision().ordinal()]) {
         case 1:
            break;
         case 2:
            builder.setPreferredVideoMimeTypes(new String[]{"video/dolby-vision", "video/hevc", "video/avc"});
            break;
         case 3:
            builder.setPreferredVideoMimeTypes(new String[]{"video/hevc", "video/avc"});
            break;
         default:
            Unreachable.noWhenBranchMatched();
            return;
      }

      switch (WhenMappings.$EnumSwitchMapping$0[settings.getDolbyAudio().ordinal()]) {
         case 1:
            break;
         case 2:
            builder.setPreferredAudioMimeTypes(new String[]{"audio/eac3-joc", "audio/ac4", "audio/eac3", "audio/ac3"});
            break;
         case 3:
            builder.setPreferredAudioMimeTypes(new String[]{"audio/mp4a-latm", "audio/mpeg"});
            break;
         default:
            Unreachable.noWhenBranchMatched();
            return;
      }

   }

   /**
    * The probe result is stored in the composition and refreshed only when the Context changes.
    * Because DolbySupport.of caches globally, even a new Context gets the first stored record.
    */
   public static final DolbyCapabilities rememberDolbyCapabilities(Composer composer, int changed) {
      ComposerImpl impl = (ComposerImpl)composer;
      Context context = (Context)impl.consume(AndroidCompositionLocals_androidKt.LocalContext);
      boolean invalid = impl.changed(context);
      Object remembered = impl.rememberedValue();
      if (invalid || remembered == EmptyComposerSlot.EMPTY) {
         remembered = DolbySupport.INSTANCE.of(context);
         impl.updateRememberedValue(remembered);
      }

      return (DolbyCapabilities)remembered;
   }

   /**
    * Maps each DolbyMode ordinal to 1, 2 or 3 for the switches above. A constant missing at run
    * time leaves 0, which falls to the default branch.
    */
   public static final class WhenMappings {
      public static final int[] $EnumSwitchMapping$0;

      static {
         int[] mapping = new int[DolbyMode.values().length];
         try {
            mapping[DolbyMode.AUTO.ordinal()] = 1;
         } catch (NoSuchFieldError e) {
         }
         try {
            mapping[DolbyMode.PREFER.ordinal()] = 2;
         } catch (NoSuchFieldError e) {
         }
         try {
            mapping[DolbyMode.OFF.ordinal()] = 3;
         } catch (NoSuchFieldError e) {
         }
         $EnumSwitchMapping$0 = mapping;
      }
   }
}

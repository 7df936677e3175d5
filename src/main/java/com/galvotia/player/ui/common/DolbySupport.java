/*
 * Builds and caches one DolbyCapabilities record describing Dolby support on the device. probe
 * scans every decoder's MIME types and maps the Dolby ones to readable labels. It then calls
 * detectPassthrough to see whether Dolby audio can be sent out undecoded. of is the entry point.
 * It runs probe once, stores the result in a volatile static field and returns that stored result
 * afterwards. If probing throws, it substitutes an all-false record with no labels.
 */
package com.galvotia.player.ui.common;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import java.util.AbstractCollection;
import java.util.LinkedHashSet;
import java.util.Locale;

import java.util.Collections;
import java.util.Iterator;

import kotlin.ResultKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

/**
 * Probes whether the device can decode Dolby streams. Looks for the Dolby MIME types explicitly
 * and checks for audio passthrough.
 */
public final class DolbySupport {
   public static final DolbySupport INSTANCE;
   private static final String MIME_AC3 = "audio/ac3";
   private static final String MIME_AC4 = "audio/ac4";
   private static final String MIME_EAC3 = "audio/eac3";
   private static final String MIME_EAC3_JOC = "audio/eac3-joc";
   private static final String MIME_DOLBY_VISION = "video/dolby-vision";
   /**
    * Null until the first call to of; after that it holds either the probed record or the
    * all-false fallback.
    */
   private static volatile DolbyCapabilities cached;

   private DolbySupport() {
   }

   /**
    * On API 29 and later it asks AudioTrack whether any Dolby encoding can play directly, using
    * media usage and movie content attributes. On older versions it only checks whether an HDMI or
    * line-out output device is attached.
    */
   private final boolean detectPassthrough(Context context) {
      if (Build.VERSION.SDK_INT >= 29) {
         AudioAttributes attrs = new AudioAttributes.Builder()
            .setUsage(1)
            .setContentType(3)
            .build();
         // E-AC-3 JOC, E-AC-3, AC-3 and AC-4 encodings
         int[] encodings = new int[]{18, 6, 5, 17};

         // Returns as soon as one encoding is supported, so the order here only affects which
         // encoding is checked first.
         for (int encoding : encodings) {
            Object formatResult;
            try {
               // 48 kHz, 5.1 channel mask
               formatResult = new AudioFormat.Builder()
                  .setEncoding(encoding)
                  .setSampleRate(48000)
                  .setChannelMask(252)
                  .build();
            } catch (Throwable e) {
               formatResult = ResultKt.createFailure(e);
            }

            if (formatResult instanceof kotlin.Result.Failure) {
               // A format the builder rejects becomes null, and that encoding is skipped.
               formatResult = null;
            }

            AudioFormat format = (AudioFormat)formatResult;
            if (format != null) {
               Object supported;
               try {
                  supported = AudioTrack.isDirectPlaybackSupported(format, attrs);
               } catch (Throwable e) {
                  supported = ResultKt.createFailure(e);
               }

               if (supported instanceof kotlin.Result.Failure) {
                  // A query that throws counts as unsupported rather than aborting the loop.
                  supported = Boolean.FALSE;
               }

               if ((Boolean)supported) {
                  return true;
               }
            }
         }

         return false;
      }

      Object service = context.getSystemService("audio");
      AudioManager am = service instanceof AudioManager ? (AudioManager)service : null;
      if (am == null) {
         return false;
      }

      // Any matching output device counts, whether or not it can take a Dolby format.
      AudioDeviceInfo[] devices = am.getDevices(2);
      for (AudioDeviceInfo dev : devices) {
         // HDMI, HDMI ARC or line-out
         if (dev.getType() == 9 || dev.getType() == 10 || dev.getType() == 19) {
            return true;
         }
      }

      return false;
   }

   private final DolbyCapabilities probe(Context context) {
      // The linked set drops duplicate labels and keeps first-seen order: two decoders both
      // listing audio/ac3 still yield one "Dolby Digital".
      AbstractCollection<String> labels = new LinkedHashSet<>();
      MediaCodecInfo[] codecInfos = new MediaCodecList(1).getCodecInfos();
      Iterator<MediaCodecInfo> codecs = ArraysKt.asList(codecInfos).iterator();
      boolean dv = false;
      boolean dolbyAudio = false;

      while (codecs.hasNext()) {
         MediaCodecInfo ci = (MediaCodecInfo)codecs.next();
         // Only decoders count; encoders are skipped.
         if (!ci.isEncoder()) {
            Iterator<String> types = ArraysKt.asList(ci.getSupportedTypes()).iterator();

            while (types.hasNext()) {
               // Lowercased with the root locale so matching does not vary with the device
               // language.
               String type = ((String)types.next()).toLowerCase(Locale.ROOT);
               switch (type) {
                  case "audio/eac3-joc":
                     labels.add("Dolby Atmos (E-AC-3 JOC)");
                     break;
                  case "video/dolby-vision":
                     labels.add("Dolby Vision");
                     dv = true;
                     // continue skips the dolbyAudio flag, so Dolby Vision alone sets only dv. The
                     // audio cases break so they reach the line that sets dolbyAudio.
                     continue;
                  case "audio/ac3":
                     labels.add("Dolby Digital");
                     break;
                  case "audio/ac4":
                     labels.add("Dolby AC-4");
                     break;
                  case "audio/eac3":
                     labels.add("Dolby Digital Plus");
                     break;
                  default:
                     continue;
               }

               dolbyAudio = true;
            }
         }
      }

      boolean passthrough = this.detectPassthrough(context);
      if (passthrough) {
         // This label equals DolbySupportKt.DOLBY_PASSTHROUGH.
         labels.add("passthrough");
      }

      return new DolbyCapabilities(dv, dolbyAudio, passthrough, CollectionsKt.toList(labels));
   }

   /**
    * A failure is cached as well, so a probe that throws is not retried on later calls.
    */
   public final DolbyCapabilities of(Context context) {
      DolbyCapabilities current = cached;
      if (current != null) {
         return current;
      } else {
         Object result;
         try {
            result = this.probe(context);
         } catch (Throwable e) {
            result = ResultKt.createFailure(e);
         }

         if (result instanceof kotlin.Result.Failure) {
            result = new DolbyCapabilities(false, false, false, Collections.<String>emptyList());
         }

         DolbyCapabilities cap = (DolbyCapabilities)result;
         cached = cap;
         return cap;
      }
   }

   static {
      INSTANCE = new DolbySupport();
   }
}

/*
 * One-argument callback that pairs a captured source with the incoming value and forwards to a
 * handler chosen by kind. Kind 0 offers a partial Stalker result to the live writers, and kind 1
 * reports a guide count to the update progress. Any other kind applies a parental PIN string to
 * the settings value. Callers must give a source and a value of the types the kind expects.
 */
package com.galvotia.player.ui.common;

import com.galvotia.player.data.settings.AppSettings;
import com.galvotia.player.data.xtream.StalkerSource;

import unnamed.Callback;

public final class DispatchFunction implements Callback {

   public final int kind;
   public final Object source;

   public DispatchFunction(int kind, Object source) {
      this.kind = kind;
      this.source = source;
   }

   @Override
   public final Object invoke(Object value) {
      int kind = this.kind;
      Object source = this.source;
      switch(kind) {
      case 0: {
         return ContentUpdateScreenKt$runContentUpdate$2.offerPartial((StalkerLiveWriters)source, (StalkerSource.Partial)value);
      }
      case 1: {
         return ContentUpdateScreenKt$runContentUpdate$2$6$warmed$2.reportGuideCount((ContentUpdateProgress)source, (Integer)value);
      }
      default: {
         return ParentalPinKt$ParentalCodeDialog$2$1.withParentalPin((String)source, (AppSettings)value);
      }
      }
   }
}

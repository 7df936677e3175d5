/*
 * Holds a kind and a captured target, and on invoke sends the two arguments to one of two
 * functions. Kind 0 builds a multi-update label from the target labels, an UpdateState and a
 * Boolean. Any other kind renders TargetMacText with the composer and the changed flags. The
 * target and the arguments must match the kind, or the casts fail.
 */
package com.galvotia.player.ui.common;

import unnamed.PageFetcher;
import unnamed.g40;

public final class ContentUpdateFunction implements PageFetcher {

   public final int kind;
   public final Object target;

   public ContentUpdateFunction(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final Object invoke(Object first, Object second) {
      int kind = this.kind;
      Object target = this.target;
      switch(kind) {
      case 0: {
         return ContentUpdateScreenKt.multiUpdateLabel((ContentUpdateLabels)target, (UpdateState)first, (Boolean)second);
      }
      default: {
         return RemoteSendKt.TargetMacText((RemoteTexts)target, (g40)first, (Integer)second);
      }
      }
   }
}

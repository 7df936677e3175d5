/*
 * Composes one of two hint texts from the captured SendTexts, taking the composer and the changed
 * flags as the two arguments. Kind 0 shows the PIN hint and any other kind shows the manual hint.
 */
package com.galvotia.player.ui.common;

import unnamed.PageFetcher;
import unnamed.g40;

public final class SendToTvFunction implements PageFetcher {

   public final int kind;
   public final SendTexts texts;

   /**
    * Unlike the sibling callables, the texts come before the kind here.
    */
   public SendToTvFunction(SendTexts texts, int kind) {
      this.kind = kind;
      this.texts = texts;
   }

   @Override
   public final Object invoke(Object first, Object second) {
      int kind = this.kind;
      SendTexts texts = this.texts;
      g40 composer = (g40)first;
      int changed = (Integer)second;
      switch(kind) {
      case 0: {
         return SendToTvKt.pinHint(texts, composer, changed);
      }
      default: {
         return SendToTvKt.manualHint(texts, composer, changed);
      }
      }
   }
}

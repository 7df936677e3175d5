/*
 * Two-argument callable whose two constructors fix kind to 0 or 1 and fill the shared fields
 * primary, secondary and tertiary with different types. On invoke the first argument is the
 * composer and the second the changed flags; kind then picks the screen content to compose. Kind 0
 * treats the fields as two strings and ContentUpdateLabels and composes the background update
 * details. Kind 1 treats them as QuickStrings, QuickDestination and a Callback and composes the
 * quick menu dialog content.
 */
package com.galvotia.player.ui.common;

import android.content.Context;

import com.galvotia.player.i18n.AppLanguage;

import unnamed.Action0;
import unnamed.Callback;
import unnamed.Item;
import unnamed.PageFetcher;
import unnamed.g40;

public final class ScreenActionFunction implements PageFetcher {

   public final int kind;
   public final AppLanguage language;
   public final Item context;
   public final Action0 handler;
   public final Object primary;
   public final Object secondary;
   public final Object tertiary;
   public final Context appContext;

   public ScreenActionFunction(AppLanguage language, Item context, Action0 handler, String primary, String secondary, ContentUpdateLabels tertiary, Context appContext) {
      // Kind 0 must match the String, String and ContentUpdateLabels types stored below, or the
      // casts in invoke fail.
      this.kind = 0;
      this.language = language;
      this.context = context;
      this.handler = handler;
      this.primary = primary;
      this.secondary = secondary;
      this.tertiary = tertiary;
      this.appContext = appContext;
   }

   @Override
   public final Object invoke(Object first, Object second) {
      int kind = this.kind;
      Object tertiary = this.tertiary;
      Object secondary = this.secondary;
      Object primary = this.primary;
      switch(kind) {
      case 0: {
         String title = (String)primary;
         String detail = (String)secondary;
         ContentUpdateLabels labels = (ContentUpdateLabels)tertiary;
         g40 composer = (g40)first;
         int changed = (Integer)second;
         return ContentUpdateScreenKt.backgroundUpdateDetails(this.language, this.context, this.handler, title, detail, labels, this.appContext, composer, changed);
      }
      default: {
         QuickStrings strings = (QuickStrings)primary;
         QuickDestination destination = (QuickDestination)secondary;
         Callback onSelect = (Callback)tertiary;
         g40 composer = (g40)first;
         int changed = (Integer)second;
         // The arguments follow quickMenuDialogContent's own order, which differs from the
         // constructor order.
         return QuickMenuKt.quickMenuDialogContent(strings, this.appContext, this.language, destination, this.context, this.handler, onSelect, composer, changed);
      }
      }
   }

   public ScreenActionFunction(QuickStrings primary, Context appContext, AppLanguage language, QuickDestination secondary, Item context, Action0 handler, Callback tertiary) {
      // Kind 1 goes with the QuickStrings, QuickDestination and Callback values stored in the
      // shared fields.
      this.kind = 1;
      this.primary = primary;
      this.appContext = appContext;
      this.language = language;
      this.secondary = secondary;
      this.context = context;
      this.handler = handler;
      this.tertiary = tertiary;
   }
}

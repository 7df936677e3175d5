package com.galvotia.player.ui.live;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvotia.player.ui.common.AccountScope;

import kotlin.jvm.internal.Intrinsics;

/** 
 * Remembers, per account scope, the last live category and the channel it was saved with,
 * so that the right category can be restored when the live screen opens again.
 */
public final class LiveLaunchCategory {
    public static final LiveLaunchCategory INSTANCE = new LiveLaunchCategory();

    private static final String PREFS = "galvotia_live_launch";

    private LiveLaunchCategory() {}

     /**
      * The application context is used, so the same file is opened whatever context is passed in.
      */
     private final SharedPreferences prefs(Context context) { return context.getApplicationContext().getSharedPreferences("galvotia_live_launch", 0); }
        
     private final String scope(Context context) { return AccountScope.INSTANCE.current(context); }

     public final String forChannel(Context context, int channelId) {
         context.getClass();
         // The keys carry the account scope as a suffix, so each scope keeps its own category and
         // channel.
         String p = scope(context);
         SharedPreferences prefs = prefs(context);
         // A missing "ch_" entry reads as 0, so channelId 0 matches a scope that has saved
         // nothing.
         if (prefs.getInt("ch_" + p, 0) != channelId) {
             return null;
         }
         return prefs.getString("cat_" + p, (String)null);
     }

    public final String lastCategory(Context context) {
        context.getClass();
        return prefs(context).getString("cat_" + scope(context), (String)null);
    }

    public final void save(Context context, String category, int channelId) {
        context.getClass();
        category.getClass();
        String p = scope(context);
        SharedPreferences prefs = prefs(context);
        // Skip the write when nothing changed.
        if (Intrinsics.areEqual(prefs.getString("cat_" + p, (String)null), category) && prefs.getInt("ch_" + p, 0) == channelId) {
            return;
        }
        // Both keys are written in one edit, so they are saved together.
        prefs.edit().putString("cat_" + p, category).putInt("ch_" + p, channelId).apply();
    }
}

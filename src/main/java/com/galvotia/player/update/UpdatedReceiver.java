package com.galvotia.player.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.galvotia.player.MainActivity;
import com.galvotia.player.R;
import com.galvotia.player.i18n.AppLanguage;
import com.galvotia.player.i18n.L10n;
import com.galvotia.player.i18n.L10nKt;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

/**
 * Fires when our package is replaced. If a self-update was pending
 * (see [SelfUpdate.consumePending]), it relaunches the app and, on API 29+,
 * posts an "Updated" notification whose tap opens the app.
 */
public final class UpdatedReceiver extends BroadcastReceiver {
    public static final int $stable = 8;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Any other broadcast is ignored.
        if (!Intrinsics.areEqual(intent.getAction(), "android.intent.action.MY_PACKAGE_REPLACED")) {
            return;
        }
        // Only a pending self-update goes on. Any other package replacement stops here.
        if (!SelfUpdate.INSTANCE.consumePending(context)) {
            return;
        }
        // Built once and used both for the relaunch and for the notification's tap.
        final Intent launch = this.launchIntent(context);
        try {
            // A refused start is ignored, so the notification is still posted.
            context.startActivity(launch);
        } catch (final Throwable error) {
            // Starting the activity may be refused; ignored.
        }
        // Only API 29 and later get the notification. Earlier versions get just the relaunch.
        if (Build.VERSION.SDK_INT >= 29) {
            this.notifyUpdated(context, launch);
        }
    }

    private void notifyUpdated(final Context context, final Intent launch) {
        final NotificationManager manager = (NotificationManager) context.getSystemService("notification");
        final Pair text = this.texts(context);
        // Channels exist only from API 26 on. The channel name is the localized title, taken from
        // the same lookup as the notification.
        if (Build.VERSION.SDK_INT >= 26) {
            final CharSequence name = (CharSequence) text.getFirst();
            manager.createNotificationChannel(new NotificationChannel("galvotia_update", name, 4));
        }
        final int flags = 201326592; // FLAG_IMMUTABLE | FLAG_UPDATE_CURRENT
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launch, flags);
        // Must use the same channel id that was created above.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "galvotia_update");
        builder.setSmallIcon(R.drawable.galvotia_monochrome);
        // The title is the first text and the body is the second, both from texts().
        builder.setContentTitle((CharSequence) text.getFirst());
        builder.setContentText((CharSequence) text.getSecond());
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        builder.setPriority(1);
        builder.setCategory("status");
        final Notification notification = builder.build();
        notification.getClass();
        try {
            // A fixed id, so a later update notification replaces this one instead of stacking. A
            // refused post is ignored.
            manager.notify(4711, notification);
        } catch (final Throwable error) {
            // Posting may be refused; ignored.
        }
    }

    private Intent launchIntent(final Context context) {
        // Same action and category as a launcher tap, aimed explicitly at MainActivity.
        final Intent addFlags = new Intent(context, (Class<?>) MainActivity.class).setAction("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER").addFlags(270532608);
        addFlags.getClass();
        return addFlags;
    }

    // --- Localized notification texts ---
    // Title and text of the notification in the stored app language.
    private Pair texts(final Context context) {
        // The language is read from key "language" in "galvotia_preferences". A missing key
        // passes null to fromStoredCode.
        final AppLanguage language = AppLanguage.Companion.fromStoredCode(
                context.getSharedPreferences("galvotia_preferences", 0).getString("language", null));
        // init is called before both tr lookups; keep that order.
        L10n.INSTANCE.init(context);
        final String tr = L10nKt.tr(language, R.string.updated_notif_title);
        final String tr2 = L10nKt.tr(language, R.string.updated_notif_text);
        return new Pair((Object) tr, (Object) tr2);
    }
}

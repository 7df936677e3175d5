/*
 * Runs a foreground service whose only job is a notification. onStartCommand either handles the
 * stop action or builds the notification and enters the foreground. Each stop path posts
 * BackgroundAudio.stopFromNotification to the main looper and then stops the service. The
 * notification texts are looked up on every build from the language code stored in
 * galvotia_preferences, so a language change shows on the next start. The Stop button reaches the
 * service through its own PendingIntent, which targets this class with the same action string as
 * ACTION_STOP.
 */
package com.galvotia.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.galvotia.player.i18n.AppLanguage;
import com.galvotia.player.i18n.L10n;
import com.galvotia.player.i18n.L10nKt;
import com.galvotia.player.ui.common.BackgroundAudio;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Foreground service that keeps audio playing while the app is in the background.
 * It carries no player of its own: it holds a media-playback foreground notification
 * with a Stop action, and hands every stop over to [BackgroundAudio].
 */
public final class BackgroundAudioService extends Service {
    public static final Companion Companion = new Companion(null);
    public static final String ACTION_STOP = "com.galvotia.player.action.STOP_BACKGROUND";
    public static final int $stable = 8;

    private static final String CHANNEL_ID = "background_audio";
    /**
     * Every startForeground call uses this one fixed id, so each call replaces the same
     * notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 4_107;

    /**
     * Holds the three localized strings the notification needs; texts() builds a new one on each
     * call.
     */
    public static final class Texts {
        private final String channel;
        private final String playing;
        private final String stop;

        public Texts(String channel, String playing, String stop) {
            this.channel = channel;
            this.playing = playing;
            this.stop = stop;
        }

        public final String getChannel() {
            return channel;
        }

        public final String getPlaying() {
            return playing;
        }

        public final String getStop() {
            return stop;
        }
    }

    /**
     * On API 26 and above the channel is created before the notification is built, because the
     * builder refers to CHANNEL_ID. Creating it again on each build is allowed, and it refreshes
     * the channel name to the current language.
     */
    private final Notification buildNotification() {
        Object systemService = getSystemService("notification");
        NotificationManager notificationManager = (NotificationManager) systemService;
        if (Build.VERSION.SDK_INT >= 26) {
            String channel = texts().getChannel();
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, channel, 2);
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Tapping the notification opens MainActivity; request codes 0 and 1 keep this
        // PendingIntent apart from the stop one.
        PendingIntent activity = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class).addFlags(537_001_984), 201_326_592);
        // The Stop button sends the stop action back to this service, and onStartCommand handles
        // it before building anything.
        PendingIntent service = PendingIntent.getService(this, 1, new Intent(this, BackgroundAudioService.class).setAction("com.galvotia.player.action.STOP_BACKGROUND"), 201_326_592);
        Texts texts = texts();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setSmallIcon(R.drawable.galvotia_monochrome);
        builder.setContentTitle("GalvoTia");
        builder.setContentText(texts.getPlaying());
        builder.setContentIntent(activity);
        // An ongoing notification cannot be swiped away, and setSilent keeps each rebuild from
        // making a sound.
        builder.setOngoing(true);
        builder.setSilent(true);
        builder.setCategory("transport");
        builder.setVisibility(1);
        String stop = texts.getStop();
        builder.addAction(0, stop, service);
        Notification notification = builder.build();
        return notification;
    }

    /**
     * Lets the stop paths call stopForeground whether or not the service ever entered the
     * foreground; any throwable is swallowed.
     */
    private final void stopForegroundCompat() {
        try {
            stopForeground(1);
        } catch (Throwable th) {
            // Not in the foreground: nothing to stop.
        }
    }

    /**
     * Reads the stored language code, which is null when unset, and calls L10n.init before the
     * three tr lookups on every call.
     */
    private final Texts texts() {
        AppLanguage from = AppLanguage.Companion.fromStoredCode(getSharedPreferences("galvotia_preferences", 0).getString("language", null));
        L10n.INSTANCE.init(this);
        return new Texts(L10nKt.tr(from, R.string.bg_audio_channel), L10nKt.tr(from, R.string.bg_audio_playing), L10nKt.tr(from, R.string.bg_audio_stop));
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int i, int i2) {
        // A null intent counts as a normal start, not a stop.
        if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "com.galvotia.player.action.STOP_BACKGROUND")) {
            // The stop is posted to the main looper, so BackgroundAudio is stopped after this
            // method returns, while the service leaves the foreground and stops right away.
            new Handler(Looper.getMainLooper()).post(BackgroundAudioService::stopFromStartCommandIntent);
            stopForegroundCompat();
            stopSelf();
            return 2;
        }
        Object built;
        // Any throwable while building turns into null, and the service then stops itself instead
        // of crashing.
        try {
            built = buildNotification();
        } catch (Throwable th) {
            built = null;
        }
        Notification notification = (Notification) built;
        if (notification == null) {
            stopSelf();
            return 2;
        }
        Object started;
        try {
            // From API 29 the three-argument form also passes a foreground service type.
            if (Build.VERSION.SDK_INT >= 29) {
                startForeground(NOTIFICATION_ID, notification, 2);
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }
            started = Unit.INSTANCE;
        } catch (Throwable th) {
            started = th;
        }
        // If entering the foreground failed, playback is stopped through BackgroundAudio as well
        // as the service itself.
        if (started instanceof Throwable) {
            new Handler(Looper.getMainLooper()).post(BackgroundAudioService::stopFromStartCommandFailure);
            stopSelf();
        }
        return 2;
    }

    @Override // android.app.Service
    public void onTaskRemoved(Intent intent) {
        new Handler(Looper.getMainLooper()).post(BackgroundAudioService::stopFromTaskRemoved);
        stopForegroundCompat();
        stopSelf();
        super.onTaskRemoved(intent);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    /**
     * The three public entry points are the targets of the posted method references, and each one
     * ends in the same BackgroundAudio.stopFromNotification call.
     */
    public static void stopFromTaskRemoved() {
        stopFromTaskRemovedAction();
    }

    public static void stopFromStartCommandFailure() {
        stopFromFailureAction();
    }

    public static void stopFromStartCommandIntent() {
        stopFromIntentAction();
    }

    private static final void stopFromIntentAction() {
        BackgroundAudio.INSTANCE.stopFromNotification();
    }

    private static final void stopFromFailureAction() {
        BackgroundAudio.INSTANCE.stopFromNotification();
    }

    private static final void stopFromTaskRemovedAction() {
        BackgroundAudio.INSTANCE.stopFromNotification();
    }
}

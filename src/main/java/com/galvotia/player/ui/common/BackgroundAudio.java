/*
 * Starts and stops the background audio service and shares the ExoPlayer it should play through
 * static fields. start() stores the player before launching the service so the service can fetch
 * it through getPlayer(), and clears it again if the launch throws. stop() re-enables video and
 * stops the service only when running says it was started.
 */
package com.galvotia.player.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.media3.exoplayer.ExoPlayer;

import com.galvotia.player.BackgroundAudioService;

import kotlin.Unit;

public final class BackgroundAudio {
    public static final BackgroundAudio INSTANCE = new BackgroundAudio();
    public static final int $stable = 8;

    /** True while the background-audio service has been started. */
    private static volatile boolean running;

    /** The player currently handed to the background service. */
    private static volatile ExoPlayer player;

    private BackgroundAudio() {
    }

    public final boolean canRun(Context context) {
        context.getClass();
        // ensure() runs before the setting is read; TV devices never qualify.
        ExtraSettings.INSTANCE.ensure(context);
        return ExtraSettings.INSTANCE.getBackgroundAudio() && !DeviceModeKt.isTvDevice(context);
    }

    /**
     * The player handed to the background service, or null.
     */
    public final ExoPlayer getPlayer() {
        return player;
    }

    public final void setPlayer(ExoPlayer exoPlayer) {
        player = exoPlayer;
    }

    public final void setVideo(ExoPlayer exoPlayer, boolean enabled) {
        exoPlayer.getClass();
        try {
            // Disables track type 2 when enabled is false and re-enables it when true; any
            // exception is swallowed and leaves the parameters unchanged.
            exoPlayer.setTrackSelectionParameters(
                    exoPlayer.getTrackSelectionParameters().buildUpon()
                            .setTrackTypeDisabled(2, !enabled)
                            .build());
        } catch (Throwable th) {
        }
    }

    public final boolean start(Context context, ExoPlayer exoPlayer) {
        context.getClass();
        exoPlayer.getClass();
        player = exoPlayer;
        Object obj = Unit.INSTANCE;
        try {
            Intent intent = new Intent(context, (Class<?>) BackgroundAudioService.class);
            // From API 26 a service started from the background must be started as a foreground
            // service.
            if (Build.VERSION.SDK_INT >= 26) {
                ContextCompat.startForegroundService(context, intent);
            } else {
                context.startService(intent);
            }
        } catch (Throwable th) {
            obj = th;
        }
        // obj stays Unit on success and holds the Throwable on failure, so z is true only when the
        // start call did not throw.
        boolean z = !(obj instanceof Throwable);
        running = z;
        if (!z) {
            player = null;
        }
        return z;
    }

    public final void stop(Context context, ExoPlayer exoPlayer) {
        context.getClass();
        exoPlayer.getClass();
        setVideo(exoPlayer, true);
        // Only the player that was handed over is cleared, so stopping a different player leaves a
        // newer one in place.
        if (player == exoPlayer) {
            player = null;
        }
        if (!running) {
            return;
        }
        running = false;
        try {
            context.stopService(new Intent(context, (Class<?>) BackgroundAudioService.class));
        } catch (Throwable th) {
        }
    }

    /**
     * Stops audio from the service notification by pausing the current player.
     */
    public final void stopFromNotification() {
        // Clearing running makes a later stop() skip stopService, while the player reference is
        // kept.
        running = false;
        ExoPlayer p = player;
        if (p != null) {
            p.setPlayWhenReady(false);
            p.pause();
        }
    }
}

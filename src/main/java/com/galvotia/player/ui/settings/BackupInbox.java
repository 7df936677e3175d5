/*
 * Keeps the most recent backup parse result and a reading flag in process-wide Compose snapshot
 * state, so screens can react to them. Bytes are parsed at once on the calling thread. A Uri or
 * File is read on a new daemon thread, any failure is turned into an `UNREADABLE` error, and the
 * result is posted to the main thread. The posted task first clears the reading flag and then
 * stores the result. `handleIntent` takes a Uri from a VIEW or SEND intent and, for content or
 * file schemes, starts the Uri read.
 */
package com.galvotia.player.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.galvotia.player.data.settings.LivaBackup;

import java.io.File;
import java.util.Locale;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;
import java.util.Objects;

public final class BackupInbox {
    public static final BackupInbox INSTANCE = new BackupInbox();
    /**
     * Holds a `LivaBackup.Parsed` or null. Null means there is nothing waiting for the UI.
     */
    private static final MutableState<Object> pendingState = SnapshotStateKt.mutableStateOf(null, SnapshotStateKt.structuralEqualityPolicy());
    private static final MutableState<Object> readingState = SnapshotStateKt.mutableStateOf(false, SnapshotStateKt.structuralEqualityPolicy());
    /**
     * Bound to the main looper, so every posted result updates the state on the main thread.
     */
    private static final Handler main = new Handler(Looper.getMainLooper());
    public static final int $stable = 8;

    private BackupInbox() {
    }

    public static LivaBackup.Parsed getPending() {
        return (LivaBackup.Parsed) pendingState.getValue();
    }

    public static boolean getReading() {
        return ((Boolean) readingState.getValue()).booleanValue();
    }

    public final void setPending$app(LivaBackup.Parsed parsed) {
        pendingState.setValue(parsed);
    }

    public final void setReading$app(boolean z) {
        readingState.setValue(Boolean.valueOf(z));
    }

    /**
     * Only the pending result is cleared; the reading flag is left as it is.
     */
    public static void clear() {
        INSTANCE.setPending$app(null);
    }

    /**
     * Parses synchronously on the caller's thread and does not change the reading flag. Exceptions
     * from `parse` are not caught here.
     */
    public static void receive(byte[] bytes) {
        bytes.getClass();
        INSTANCE.setPending$app(LivaBackup.INSTANCE.parse(bytes));
    }

    // Reads the backup on a daemon thread; the result is posted back to the main thread.
    public static void receive(Context context, Uri uri) {
        context.getClass();
        uri.getClass();
        // The worker captures the application context rather than the one passed in, so it does
        // not keep a shorter-lived context such as an `Activity` alive during the read.
        Context appContext$iv = context.getApplicationContext();
        // Set before the thread starts, so the UI shows reading right away. It stays true until
        // the posted result clears it.
        INSTANCE.setReading$app(true);
        Thread thread$iv = new Thread(() -> receive$lambda$3(appContext$iv, uri));
        thread$iv.setDaemon(true);
        thread$iv.start();
    }

    public static void receive(File file) {
        file.getClass();
        INSTANCE.setReading$app(true);
        Thread thread$iv = new Thread(() -> receive$lambda$8(file));
        thread$iv.setDaemon(true);
        thread$iv.start();
    }

    /**
     * Runs the read on the calling thread, but the result still arrives later through the main
     * handler.
     */
    public static void readUri(Context context, Uri uri) {
        receive$lambda$3(context, uri);
    }

    public static void parseFile$lambda$3(LivaBackup.Parsed result$iv) {
        postFileResult(result$iv);
    }

    public static void readFile(File file) {
        receive$lambda$8(file);
    }

    public static void parseUri$lambda$1(LivaBackup.Parsed result$iv) {
        postUriResult(result$iv);
    }

    private static final void receive$lambda$3(Context context, Uri uri) {
        Object result;
        try {
            LivaBackup backup = LivaBackup.INSTANCE;
            context.getClass();
            result = backup.read(context, uri);
        } catch (Throwable throwable) {
            result = new LivaBackup.Parsed.Error(LivaBackup.Reason.UNREADABLE);
        }
        LivaBackup.Parsed parsed = (LivaBackup.Parsed) result;
        main.post(() -> postUriResult(parsed));
    }

    private static final void postUriResult(LivaBackup.Parsed parsed) {
        BackupInbox backupInbox = INSTANCE;
        // Both updates run in one main-thread task, so there is no moment where reading is false
        // but the result is not yet stored.
        backupInbox.setReading$app(false);
        backupInbox.setPending$app(parsed);
    }

    private static final void receive$lambda$8(File file) {
        Object result;
        try {
            result = LivaBackup.INSTANCE.read(file);
        } catch (Throwable throwable) {
            result = new LivaBackup.Parsed.Error(LivaBackup.Reason.UNREADABLE);
        }
        LivaBackup.Parsed parsed = (LivaBackup.Parsed) result;
        main.post(() -> postFileResult(parsed));
    }

    private static final void postFileResult(LivaBackup.Parsed parsed) {
        BackupInbox backupInbox = INSTANCE;
        backupInbox.setReading$app(false);
        backupInbox.setPending$app(parsed);
    }

    public final boolean handleIntent(Context context, Intent intent) {
        String normalized;
        context.getClass();
        // A null intent, an unknown action, a missing Uri or an unsupported scheme all return
        // false and start nothing.
        if (intent == null) {
            return false;
        }
        String action = intent.getAction();
        Uri data = null;
        if (action != null) {
            int iHashCode = action.hashCode();
            // The hash comparison only narrows the choice; each branch still confirms the action
            // with `equals` before reading the Uri.
            if (iHashCode != -1173264947) {
                if (iHashCode == -1173171990 && action.equals("android.intent.action.VIEW")) {
                    data = intent.getData();
                }
            } else if (action.equals("android.intent.action.SEND")) {
                // API 33 and later use the typed `getParcelableExtra` overload; older releases use
                // the untyped one with a cast.
                data = Build.VERSION.SDK_INT >= 33 ? intent.getParcelableExtra("android.intent.extra.STREAM", Uri.class) : (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");
            }
        }
        if (data == null) {
            return false;
        }
        String scheme = data.getScheme();
        if (scheme != null) {
            // Lower-casing with `Locale.ROOT` lets a scheme like "CONTENT" match regardless of
            // device locale. A Uri with no scheme ends as null and is rejected below.
            String lower = scheme.toLowerCase(Locale.ROOT);
            lower.getClass();
            normalized = lower;
        } else {
            normalized = null;
        }
        if (!Objects.equals(normalized, "content") && !Objects.equals(normalized, "file")) {
            return false;
        }
        // True means a background read has started, not that the backup parsed successfully; the
        // outcome appears later in `getPending`.
        receive(context, data);
        return true;
    }
}

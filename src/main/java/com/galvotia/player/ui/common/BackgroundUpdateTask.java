package com.galvotia.player.ui.common;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.coroutines.Job;

/**
 * Mise à jour de contenu en arrière-plan pour un compte : clé, libellé, compte cible,
 * progression et tâche en cours.
 */
public final class BackgroundUpdateTask {
    public static final int $stable = 8;
    /**
     * The job is volatile so one set on one thread is seen by threads reading getJob.
     */
    private volatile Job job;
    private final String key;
    private final String label;

    /** Compte cible. */
    private final String accountId;
    private final ContentUpdateProgress progress;

    public BackgroundUpdateTask(String key, String label, String accountId, ContentUpdateProgress progress) {
        this.key = key;
        this.label = label;
        this.accountId = accountId;
        this.progress = progress;
    }

    /** Crée une progression neuve quand le bit 8 de [defaults] est posé. */
    public BackgroundUpdateTask(String key, String label, String accountId, ContentUpdateProgress progress,
            int defaults, DefaultConstructorMarker marker) {
        // Only bit 8 of defaults matters here: it replaces the passed progress with a fresh one.
        // Example: defaults 8 or 12 creates a new ContentUpdateProgress, while 4 keeps the
        // argument.
        this(key, label, accountId, (defaults & 8) != 0 ? new ContentUpdateProgress() : progress);
    }

    public final String getAccountId() {
        return accountId;
    }

    public final Job getJob() {
        return job;
    }

    public final String getKey() {
        return key;
    }

    public final String getLabel() {
        return label;
    }

    public final ContentUpdateProgress getProgress() {
        return progress;
    }

    public final void setJob(Job job) {
        this.job = job;
    }
}

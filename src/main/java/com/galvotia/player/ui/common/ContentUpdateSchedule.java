package com.galvotia.player.ui.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvotia.player.data.settings.CatalogRefresh;
import com.galvotia.player.data.settings.PlaylistAccount;
import com.galvotia.player.data.settings.PlaylistAccounts;
import com.galvotia.player.data.settings.SettingsStore;
import com.galvotia.player.ui.live.LiveTvCache;

import java.util.Iterator;
import java.util.Objects;

import kotlin.NoWhenBranchMatchedException;
import kotlin.text.StringsKt;

/**
 * Decide quando a atualização GLOBAL de conteúdo deve rodar, conforme a regra
 * configurada (CatalogRefresh). Por conta guarda-se a data da última execução
 * concluída num prefs próprio; se o cache do provedor ainda está dentro do
 * intervalo, o job não roda e só a data é alinhada.
 */
public final class ContentUpdateSchedule {
    public static final int $stable;
    public static final ContentUpdateSchedule INSTANCE = new ContentUpdateSchedule();
    /**
     * 172800000 ms is 48 hours.
     */
    public static final long INTERVAL_MS = 172800000L;
    private static final String KEY_COMPLETED_AT = "completed_at";
    private static final String PREFS = "galvotia_global_content_update";
    /**
     * consumeDue reads and writes these under the instance lock, and requestNow writes them
     * under it too.
     */
    private static volatile String askedScope;
    private static volatile boolean forced;
    private static final long processStart;

    private ContentUpdateSchedule() {
    }

    static {
        $stable = 8;
        // This is fixed at class load, and EVERY_LAUNCH measures its window from here.
        processStart = System.currentTimeMillis();
    }

    /**
     * Intervalo sob a regra escolhida. EVERY_LAUNCH usa o tempo desde o início do
     * processo (+1, mínimo 1): qualquer conclusão anterior a este processo já venceu.
     */
    private static long intervalMs(Context context) {
        CatalogRefresh when = SettingsStore.INSTANCE.getCurrent().getCatalogRefresh();
        switch (when) {
            case EVERY_LAUNCH: {
                // Example: with processStart 1000 and now 5000, the window is 4001. A completion
                // at 900 is 4100 old and due, while one at 1200 is 3800 old and not due. The
                // minimum of 1 keeps the window positive if the clock goes back.
                long elapsed = System.currentTimeMillis() - processStart + 1;
                return elapsed < 1 ? 1 : elapsed;
            }
            case DAILY:
                return 86400000L;
            case WEEKLY:
                return 604800000L;
            case MONTHLY:
                // This is 30 days.
                return 2592000000L;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /** Um prefs por conta, escopado por AccountScope. */
    private static SharedPreferences prefs(Context context) {
        // Mode 0 is private prefs.
        return context.getSharedPreferences(AccountScope.INSTANCE.store(context, PREFS), 0);
    }

    /** Quando a conta ativa fez a última atualização completa (0 = nunca). */
    public static long completedAt(Context context) {
        return prefs(context).getLong("completed_at", 0L);
    }

    /**
     * A atualização global pode auto-disparar agora? Uma vez por valor do escopo
     * resolvido; requestNow força o próximo disparo.
     */
    public static boolean consumeDue(Context context) {
        synchronized (INSTANCE) {
            String current = AccountScope.INSTANCE.current(context);
            // A forced call fires regardless of isDue and records the scope, so the next unforced
            // call in the same scope returns false.
            if (forced) {
                forced = false;
                askedScope = current;
            } else {
                // Only the first call for each scope value asks isDue. Repeated calls in the same
                // scope return false until the scope changes or requestNow runs.
                if (Objects.equals(askedScope, current)) return false;
                askedScope = current;
                return isDue(context);
            }
        }
        return true;
    }

    /**
     * Vencido? Se o cache da conta ativa ainda está dentro do intervalo, marca a
     * data com a do cache e responde false.
     */
    public static boolean isDue(Context context) {
        SettingsStore.INSTANCE.ensure(context);
        long now = System.currentTimeMillis();
        long window = intervalMs(context);
        long recorded = completedAt(context);
        // Not due while the recorded completion is younger than the window.
        if (recorded > 0 && now - recorded < window) return false;
        PlaylistAccount account = PlaylistAccounts.INSTANCE.active(context);
        if (account != null) {
            long cachedAt;
            try {
                cachedAt = LiveTvCache.INSTANCE.savedAt(context, account.getServerUrl(), account.getUsername(), account.getPassword());
            } catch (Throwable e) {
                // Any failure reading the cache counts as no cache.
                cachedAt = 0L;
            }
            if (cachedAt > 0 && now - cachedAt < window) {
                // This backfills with the cache's time, not now, so the next due time follows the
                // cache's age.
                prefs(context).edit().putLong("completed_at", cachedAt).apply();
                return false;
            }
        }
        return true;
    }

    /** "isDue" para a conta passada — o prefs e o cache dela, não os da ativa. */
    public static boolean isDueFor(Context context, PlaylistAccount account) {
        SettingsStore.INSTANCE.ensure(context);
        long now = System.currentTimeMillis();
        long window = intervalMs(context);
        // Uses the given account's store and cache, not the active one's. Otherwise it mirrors
        // isDue.
        SharedPreferences p = context.getSharedPreferences(AccountScope.INSTANCE.storeFor(context, PREFS, account), 0);
        long recorded = p.getLong("completed_at", 0L);
        if (recorded > 0 && now - recorded < window) return false;
        long cachedAt;
        try {
            cachedAt = LiveTvCache.INSTANCE.savedAt(context, account.getServerUrl(), account.getUsername(), account.getPassword());
        } catch (Throwable e) {
            cachedAt = 0L;
        }
        if (cachedAt > 0 && now - cachedAt < window) {
            p.edit().putLong("completed_at", cachedAt).apply();
            return false;
        }
        return true;
    }

    /** Registra a conclusão agora para a conta ativa. */
    public static void markCompleted(Context context) {
        prefs(context).edit().putLong("completed_at", System.currentTimeMillis()).apply();
    }

    /**
     * Grava a conclusão na conta que casa pelo servidor+login normalizados; sem
     * correspondência cai no prefs ativo.
     */
    public static void markCompletedFor(Context context, String serverUrl, String username) {
        // Both sides are trimmed and lose trailing slashes, so "server/ " and "server" compare
        // equal. Usernames are only trimmed. The first matching account wins.
        String url = StringsKt.trimEnd(StringsKt.trim((CharSequence) serverUrl).toString(), '/');
        String user = StringsKt.trim((CharSequence) username).toString();
        Object obj = null;
        Iterator it = PlaylistAccounts.INSTANCE.list(context).iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Object next = it.next();
            PlaylistAccount a = (PlaylistAccount) next;
            if (Objects.equals(StringsKt.trimEnd(StringsKt.trim((CharSequence) a.getServerUrl()).toString(), '/'), url) && Objects.equals(StringsKt.trim((CharSequence) a.getUsername()).toString(), user)) {
                obj = next;
                break;
            }
        }
        PlaylistAccount match = (PlaylistAccount) obj;
        if (match == null) {
            // With no matching account, the completion goes to the active account's prefs.
            markCompleted(context);
        } else
        context.getSharedPreferences(AccountScope.INSTANCE.storeFor(context, PREFS, match), 0).edit().putLong("completed_at", System.currentTimeMillis()).apply();
    }

    /** Próximo disparo previsto (0 = nunca concluído). */
    public static long nextDueAt(Context context) {
        long recorded = completedAt(context);
        if (recorded <= 0) return 0L;
        // Under EVERY_LAUNCH the interval grows with uptime, so this value moves on every call.
        return recorded + intervalMs(context);
    }

    /** Força o próximo [consumeDue] a disparar, em qualquer escopo. */
    public static void requestNow() {
        // Clearing askedScope also makes the next unforced call treat any scope as new.
        synchronized (INSTANCE) {
            forced = true;
            askedScope = null;
        }
    }

}

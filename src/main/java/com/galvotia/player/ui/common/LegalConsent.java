/*
 * Records whether the user accepted the current legal document version, storing the accepted
 * version string and the acceptance time in an application-level preferences file. isAccepted
 * compares the stored string with VERSION, so raising VERSION makes earlier acceptances stop
 * counting. versionLine formats the document date for the given language and inserts it into a
 * localized string.
 */
package com.galvotia.player.ui.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvotia.player.R;
import com.galvotia.player.i18n.AppLanguage;
import com.galvotia.player.i18n.L10nKt;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import kotlin.jvm.internal.Intrinsics;

public final class LegalConsent {
    public static final String TERMS_URL = "https://tvplayer.example/terms";
    public static final String PRIVACY_URL = "https://tvplayer.example/privacy";
    private static final LocalDate DATE;
    public static final String VERSION = "1.3";
    public static final LegalConsent INSTANCE = new LegalConsent();
    public static final int $stable = 8;

    private static final String PREFS = "galvotia_legal";
    private static final String KEY_VERSION = "accepted_version";
    private static final String KEY_AT = "accepted_at";

    private LegalConsent() { }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isAccepted(Context ctx) {
        // A missing value reads as null, which never equals VERSION.
        return Intrinsics.areEqual(prefs(ctx).getString(KEY_VERSION, null), VERSION);
    }

    public static void accept(Context ctx) {
        // commit writes synchronously, so isAccepted returns true as soon as accept returns.
        prefs(ctx).edit()
                .putString(KEY_VERSION, VERSION)
                .putLong(KEY_AT, System.currentTimeMillis())
                .commit();
    }

    public final LocalDate getDATE() {
        return DATE;
    }

    public static String versionLine(AppLanguage lang) {
        // MMMM gives the full month name in the language's locale.
        String date = DATE.format(DateTimeFormatter.ofPattern("d MMMM yyyy", lang.getLocale()));
        return L10nKt.tr(lang, R.string.legal_doc_version, VERSION, date);
    }

    public final long acceptedAt(Context ctx) {
        // Returns 0 when nothing has been accepted.
        return prefs(ctx).getLong(KEY_AT, 0L);
    }

    static {
        LocalDate of = LocalDate.of(2026, 10, 27);
        DATE = of;
    }
}

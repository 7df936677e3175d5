package com.galvotia.player;

import com.galvotia.player.i18n.AppLanguage;
import com.galvotia.player.i18n.L10nKt;

/**
 * Preference keys of the galvotia_preferences file. BackgroundAudioService reads the same file
 * and language key by their literal strings.
 */
public final class MainActivityKt {
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_LOGGED_IN = "logged_in";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_PLAYLIST_NAME = "playlist_name";
    private static final String KEY_SERVER_URL = "server_url";
    private static final String KEY_USERNAME = "username";
    private static final String GALVOTIA_PREFS = "galvotia_preferences";

    /**
     * Back-press exit hint in the given language.
     */
    private static final String exitHintFor(AppLanguage appLanguage) {
        return L10nKt.tr(appLanguage, R.string.press_back_again_to_exit_2);
    }
}

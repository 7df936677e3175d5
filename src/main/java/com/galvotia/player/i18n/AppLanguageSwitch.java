package com.galvotia.player.i18n;

import unnamed.Callback;

/**
 * Holds the callback that applies a UI language change.
 */
public final class AppLanguageSwitch {
    public static final AppLanguageSwitch INSTANCE = new AppLanguageSwitch();
    public static final int $stable = 8;
    private static volatile Callback apply;

    private AppLanguageSwitch() {
    }

    public final Callback getApply() {
        return apply;
    }

    public final void setApply(Callback callback) {
        apply = callback;
    }

    /**
     * Switches the live UI language through the registered [apply] callback, if any.
     */
    public final void change(AppLanguage language) {
        language.getClass();
        // The callback is read once into a local, so a concurrent setApply(null) between the check
        // and the call cannot fail. With no callback, the change is dropped.
        Callback callback = apply;
        if (callback != null) {
            callback.invoke(language);
        }
    }
}

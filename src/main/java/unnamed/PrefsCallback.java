/*
 * One-argument callback holding shared preferences and a state holder. By its kind tag it passes
 * both, plus its argument, to one of five MainActivity helpers and returns what that helper
 * returns. Kind 1 casts the argument to PreferenceOption; every other kind casts it to
 * AppLanguage, so a mismatched argument fails with ClassCastException.
 */
package unnamed;

import android.content.SharedPreferences;

import com.galvotia.player.MainActivity;
import com.galvotia.player.i18n.AppLanguage;

public final class PrefsCallback implements Function1 {
    public final int kind;
    public final SharedPreferences prefs;
    public final MutableState2 owner;

    public PrefsCallback(SharedPreferences prefs, MutableState2 mutableState2, int i) {
        this.kind = i;
        this.prefs = prefs;
        this.owner = mutableState2;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return MainActivity.buildPreferenceSlot(this.prefs, this.owner, (AppLanguage) obj);
            case 1:
                return MainActivity.createPreferenceState(this.prefs, this.owner, (PreferenceOption) obj);
            case 2:
                return MainActivity.buildPreferenceSlotK(this.prefs, this.owner, (AppLanguage) obj);
            case 3:
                return MainActivity.createLanguageState(this.prefs, this.owner, (AppLanguage) obj);
            default:
                return MainActivity.buildPreferenceSlotW(this.prefs, this.owner, (AppLanguage) obj);
        }
    }
}

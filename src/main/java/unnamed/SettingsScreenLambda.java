/*
 * Two-argument lambda that forwards to one of three settings or login screen functions, chosen by
 * type. It passes a language, three untyped arguments and the two ints changed and changed1, then
 * the call's own two arguments.
 */
package unnamed;

import com.galvotia.player.data.settings.BackupFormats;
import com.galvotia.player.i18n.AppLanguage;
import com.galvotia.player.ui.login.LoginScreenKt;
import com.galvotia.player.ui.settings.BackupUiKt;
import com.galvotia.player.ui.settings.SettingsPart;
import com.galvotia.player.ui.settings.SystemSectionKt;

public final class SettingsScreenLambda implements PageFetcher {
    public final int type;
    public final AppLanguage language;
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;
    public final int changed;
    public final int changed1;

    /**
     * The three Object arguments have no fixed type; each case below casts them, so they must
     * match the type given here.
     */
    public SettingsScreenLambda(AppLanguage language, Object firstArg, Object secondArg, Object thirdArg, int changed, int changed1, int type) {
        this.type = type;
        this.language = language;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.changed = changed;
        this.changed1 = changed1;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // type 0 calls exportFormatPickerContent with a Format, a Callback and a PageFetcher. type
        // 1 calls languageButton with two StateRefs and an Action. Any other value calls
        // showSystemSection with two Strings and a SettingsPart. obj2 is unboxed, so a null there
        // throws NullPointerException.
        return switch (type) {
            case 0 ->
                    BackupUiKt.exportFormatPickerContent(language, (BackupFormats.Format) firstArg, (Callback) secondArg, (PageFetcher) thirdArg, changed, changed1, (g40) obj, ((Integer) obj2).intValue());
            case 1 ->
                    LoginScreenKt.languageButton(language, (StateRef) firstArg, (StateRef) secondArg, (Action) thirdArg, changed, changed1, (g40) obj, ((Integer) obj2).intValue());
            default ->
                    SystemSectionKt.showSystemSection(language, (String) firstArg, (String) secondArg, (SettingsPart) thirdArg, changed, changed1, (g40) obj, ((Integer) obj2).intValue());
        };
    }
}

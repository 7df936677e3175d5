/*
 * Deferred composable call that stores a kind, a value, a flag and an extra object. When invoked
 * with a composer and an int, it forwards them to the screen function selected by kind. The two
 * constructors differ only in whether value or enabled comes first.
 */
package unnamed;

import com.galvotia.player.data.settings.PlaylistAccount;
import com.galvotia.player.i18n.AppLanguage;
import com.galvotia.player.ui.home.HomeScreenKt;
import com.galvotia.player.ui.settings.BackupUiKt;
import com.galvotia.player.ui.settings.ChannelManagerScreenKt;
import com.galvotia.player.ui.vod.VodPlayerScreenKt;

public final class ScreenContentLambda2 implements PageFetcher {
    public final int kind;
    public final Object value;
    public final boolean enabled;
    public final Object extra;

    public ScreenContentLambda2(Object value, boolean enabled, Object extra, int kind) {
        this.kind = kind;
        this.value = value;
        this.enabled = enabled;
        this.extra = extra;
    }

    public ScreenContentLambda2(boolean enabled, Object value, Object extra, int kind) {
        this.kind = kind;
        this.enabled = enabled;
        this.value = value;
        this.extra = extra;
    }

    @Override
    public final Object invoke(Object composerObj, Object intObj) {
        Composer composer = (Composer) composerObj;
        // intObj must be a non-null Integer; unboxing null throws NullPointerException.
        int intValue = (Integer) intObj;
        // value and extra are cast differently for each kind: 0 expects a String and a
        // PageFetcher, 1 a String and a Callback, 2 two Strings, 3 a PlaylistAccount and a
        // Callback, and any other kind an AppLanguage and a Callback. A mismatch throws
        // ClassCastException, and kinds 0 and 3 pass enabled first.
        switch (this.kind) {
            case 0:
                return BackupUiKt.b0(this.enabled, (String) this.value, (PageFetcher) this.extra, composer, intValue);
            case 1:
                return ChannelManagerScreenKt.n((String) this.value, this.enabled, (Callback) this.extra, composer, intValue);
            case 2:
                return HomeScreenKt.u((String) this.value, this.enabled, (String) this.extra, composer, intValue);
            case 3:
                return HomeScreenKt.y(this.enabled, (PlaylistAccount) this.value, (Callback) this.extra, composer, intValue);
            default:
                return VodPlayerScreenKt.y((AppLanguage) this.value, this.enabled, (Callback) this.extra, composer, intValue);
        }
    }
}

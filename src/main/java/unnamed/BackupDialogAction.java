/*
 * Zero-argument action that captures a backup section's shared state (scope, mutable states,
 * texts, settings, language and context) and forwards it to one of two BackupUiKt functions when
 * invoked. The kind passed to the constructor picks the target, and the type payload must have
 * depends on that kind, so whoever builds the action must pair them correctly.
 */
package unnamed;

import android.content.Context;

import com.galvotia.player.i18n.AppLanguage;
import com.galvotia.player.ui.settings.BackupTexts;
import com.galvotia.player.ui.settings.BackupUiKt;

public final class BackupDialogAction implements Action0 {
    public final int kind;
    public final ClipboardManagerRef scope;
    public final MutableState2 backupFlow;
    public final BackupTexts texts;
    public final ChannelItem settings;
    public final AppLanguage language;
    public final MutableState2 inboxFlow;
    public final MutableState2 progressFlow;
    public final Context context;
    public final MutableState2 errorFlow;
    public final MutableState2 resultFlow;
    /**
     * Must be a BackupRequest when kind is 0 and a MutableState2 otherwise; invoke casts it
     * accordingly, and a mismatched type fails there with a ClassCastException.
     */
    public final Object payload;

    public BackupDialogAction(ClipboardManagerRef scope, MutableState2 backupFlow, BackupTexts texts, ChannelItem settings, AppLanguage language, MutableState2 inboxFlow, MutableState2 progressFlow, Context context, MutableState2 errorFlow, MutableState2 resultFlow, Object payload, int kind) {
        this.kind = kind;
        this.scope = scope;
        this.backupFlow = backupFlow;
        this.texts = texts;
        this.settings = settings;
        this.language = language;
        this.inboxFlow = inboxFlow;
        this.progressFlow = progressFlow;
        this.context = context;
        this.errorFlow = errorFlow;
        this.resultFlow = resultFlow;
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        // Whatever the chosen BackupUiKt function returns is passed back unchanged as this
        // action's result.
        switch (this.kind) {
            case 0:
                return BackupUiKt.backupSectionCallback(
                        this.scope,
                        this.backupFlow,
                        this.texts,
                        this.settings,
                        this.language,
                        this.inboxFlow,
                        this.progressFlow,
                        this.context,
                        this.errorFlow,
                        this.resultFlow,
                        (BackupRequest) this.payload
                );
            // Any kind other than 0 takes this branch, which passes the same ten captured values
            // in the same order as the kind 0 branch; only the last argument differs.
            default:
                return BackupUiKt.backupSectionOptions(
                        this.scope,
                        this.backupFlow,
                        this.texts,
                        this.settings,
                        this.language,
                        this.inboxFlow,
                        this.progressFlow,
                        this.context,
                        this.errorFlow,
                        this.resultFlow,
                        (MutableState2) this.payload
                );
        }
    }
}

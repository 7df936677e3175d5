/*
 * Runnable that hands a parsed backup to one of two BackupInbox handlers when run, picked by the
 * mode fixed at construction.
 */
package unnamed;

import com.galvotia.player.data.settings.LivaBackup;
import com.galvotia.player.ui.settings.BackupInbox;

public final class BackupActionRunnable implements Runnable {
    public final int mode;
    public final LivaBackup.Parsed parsed;

    public BackupActionRunnable(LivaBackup.Parsed parsed, int mode) {
        this.mode = mode;
        this.parsed = parsed;
    }

    @Override
    public final void run() {
        // Mode 0 goes to applyUriResult; every other value, negatives included, goes to
        // applyFileResult.
        switch (mode) {
            case 0:
                BackupInbox.applyUriResult(parsed);
                break;
            default:
                BackupInbox.applyFileResult(parsed);
                break;
        }
    }
}

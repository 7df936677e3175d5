/*
 * One Callback class standing in for many. kind is fixed at construction and picks which handler
 * runs, and target is passed to that handler. Most kinds hand target and the cast argument to a
 * static screen or data handler. Kind 9 also records the snapshot it creates, and kind 10 forwards
 * a Long straight to target.
 */
package unnamed;

import com.galvotia.player.data.settings.AccountSettings;
import com.galvotia.player.data.settings.AccountSettingsStore;
import com.galvotia.player.data.xtream.CatalogDb;
import com.galvotia.player.ui.home.HomeRowsKt;
import com.galvotia.player.ui.home.NewItem;
import com.galvotia.player.ui.login.LoginScreenKt;
import com.galvotia.player.ui.settings.SettingsControlsKt;
import com.galvotia.player.ui.vod.VodPlayerScreenKt;

public final class RoutingCallback implements Callback {
    public final int kind;
    public final Callback target;

    public RoutingCallback(Callback callback, int i) {
        this.kind = i;
        this.target = callback;
    }

    @Override // unnamed.Callback
    public final Object invoke(Object obj) {
        // The argument must have the type its kind expects, or the cast fails with
        // ClassCastException. Any kind outside 0 to 11 falls through to onDispose.
        switch (this.kind) {
            case 0:
                return AccountSettingsStore.applySettings(this.target, (AccountSettings) obj);
            case 1:
                return CatalogDb.onQuery(this.target, (String) obj);
            case 2:
                return HomeRowsKt.onNewItemClick(this.target, (NewItem) obj);
            case 3:
                return HomeRowsKt.onNewItemFocus(this.target, (NewItem) obj);
            case 4:
                return HomeRowsKt.onNewItemPlay(this.target, (NewItem) obj);
            case 5:
                return HomeRowsKt.onNewItemSelect(this.target, (NewItem) obj);
            case 6:
                return LoginScreenKt.onClickSource(this.target, (ClickSource) obj);
            case 7:
                return LoginScreenKt.onTextChange(this.target, (String) obj);
            case 8:
                return SettingsControlsKt.onFocusChange(this.target, (FocusStatus) obj);
            case 9: {
                // target builds the snapshot, and then the value of snapshot.g() is added to the
                // shared openIds.
                Snapshot snapshot = (Snapshot) this.target.invoke((SnapshotRequest) obj);
                // openIds is read and then reassigned. Holding the lock keeps concurrent additions
                // from overwriting one another.
                synchronized (SnapshotRegistry.lock) {
                    SnapshotRegistry.openIds = SnapshotRegistry.openIds.plus(snapshot.g());
                }
                return snapshot;
            }
            case 10: {
                Long l = (Long) obj;
                // Throws NullPointerException for a null argument before target is called.
                l.getClass();
                return this.target.invoke(l);
            }
            case 11:
                return VodPlayerScreenKt.onPortraitChange(this.target, (PortraitState) obj);
            default:
                return VodPlayerScreenKt.onDispose(this.target, (DisposeHandle) obj);
        }
    }
}

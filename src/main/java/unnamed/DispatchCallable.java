/*
 * Runs one of many no-argument actions, chosen by kind, over three captured values. The
 * constructors put their arguments into first, second and third in different orders, and each case
 * must cast the slots in the same order its constructor stored them. Most cases forward to screen
 * handlers for accounts, channels, playlists, backups, parental PIN, DNS and the player. The rest
 * carry their own logic: releasing a permit slot, mapping bring-into-view bounds, running composer
 * changes against another slot buffer, resolving pending scroll requests, building a selection
 * session and joining span entries.
 */
package unnamed;

import android.content.Context;

import androidx.media3.exoplayer.ExoPlayer;

import com.galvotia.player.data.net.LivaCloud;
import com.galvotia.player.data.settings.CategoryLocks;
import com.galvotia.player.data.settings.PlaylistAccount;
import com.galvotia.player.data.settings.PlaylistAccounts;
import com.galvotia.player.data.xtream.XtreamLiveChannel;
import com.galvotia.player.data.xtream.XtreamSeries;
import com.galvotia.player.ui.common.BackupTransfer;
import com.galvotia.player.ui.common.CategoryHideState;
import com.galvotia.player.ui.common.CategoryHidingKt;
import com.galvotia.player.ui.common.LivaCloudHostKt;
import com.galvotia.player.ui.common.ParentalPinKt;
import com.galvotia.player.ui.common.ParentalUi;
import com.galvotia.player.ui.common.PlaylistPickerKt;
import com.galvotia.player.ui.common.PlaylistType;
import com.galvotia.player.ui.common.QuickDestination;
import com.galvotia.player.ui.common.QuickMenuKt;
import com.galvotia.player.ui.live.FullscreenPlayerKt;
import com.galvotia.player.ui.live.LiveTvScreenKt;
import com.galvotia.player.ui.live.SportHubKt;
import com.galvotia.player.ui.live.UserLiveKt;
import com.galvotia.player.ui.multi.MultiScreenKt;
import com.galvotia.player.ui.settings.AccountsPanelKt;
import com.galvotia.player.ui.settings.BackupTexts;
import com.galvotia.player.ui.settings.BackupUiKt;
import com.galvotia.player.ui.settings.ChannelManagerScreenKt;
import com.galvotia.player.ui.settings.RemoteSectionKt;
import com.galvotia.player.ui.settings.SecureDnsScreenKt;
import com.galvotia.player.ui.vod.PlayingEpisode;
import com.galvotia.player.ui.vod.SeriesScreenKt;
import com.galvotia.player.ui.vod.VodPlayerScreenKt;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicInteger;

public final class DispatchCallable implements Action0 {
    /**
     * Selects the case in invoke. Values from 27 upward reach the player controls toggle.
     */
    public final int kind;
    public final Object first, second, third;

    /**
     * Fixes kind at 16. The Context goes into first, matching how case 16 reads it.
     */
    public DispatchCallable(PlaylistAccounts playlistAccounts, Context contextParam, PlaylistAccount account) {
        kind = 16; this.third = playlistAccounts; this.first = contextParam; this.second = account;
    }

    /**
     * The Context always goes into first and the other two values into second and third. The cases
     * that read a Context from first rely on this layout.
     */
    public DispatchCallable(Object paramObj1, Context contextParam, Object paramObj2, int kind) {
        this.kind = kind; this.second = paramObj1; this.first = contextParam; this.third = paramObj2;
    }
    public DispatchCallable(Object paramObj1, Object paramObj2, Context contextParam, int kind) {
        this.kind = kind; this.second = paramObj1; this.third = paramObj2; this.first = contextParam;
    }
    public DispatchCallable(Object paramObj1, Object paramObj2, Object paramObj3, int kind) {
        this.kind = kind; this.first = paramObj1; this.second = paramObj2; this.third = paramObj3;
    }

    /**
     * Fixes kind at 19 and stores the destination in second and the callback in third, the order
     * case 19 casts them in.
     */
    public DispatchCallable(Action0 action0, Callback callback, QuickDestination destination) {
        kind = 19; this.first = action0; this.third = callback; this.second = destination;
    }

    /**
     * Fixes kind at 6, the only case that swaps composer state.
     */
    public DispatchCallable(SlotComposer composer, SlotBuffer buffer, ChangeBuffer changes, Marker marker) {
        kind = 6; this.first = composer; this.second = buffer; this.third = changes;
    }

    @Override
    public final Object invoke() {
        UnitValue unitValue = UnitValue.INSTANCE;
        Object obj = null;
        switch (this.kind) {
            case 0: return AccountsPanelKt.onAccountAction((Context) this.first, (PlaylistAccount) this.second, (Callback) this.third);
            case 1: {
                Releasable releasable = (Releasable) this.first;
                PermitPool pool = (PermitPool) this.second;
                PermitOwner owner = (PermitOwner) this.third;
                // The releasable is released before the count changes.
                releasable.release();
                AtomicInteger state = (PackedState) pool.state;
                int slot = owner.slot;
                int current;
                // Decrements the packed count only while bits 27-30 still match this owner's slot.
                do {
                    current = state.get();
                } while (!state.compareAndSet(current, (current >>> 27 & 15) == slot ? current - 1 : current));
                return unitValue;
            }
            case 2: return BackupUiKt.onBackupData((BackupTransfer.Mode) this.first, (BackupTexts) this.second, (byte[]) this.third);
            case 3: {
                ViewportRequester requester = (ViewportRequester) this.first;
                Dispatcher bounds = ViewportRequester.requestedBounds(requester, (Container) this.second, (LayoutHandle) this.third);
                // A null result from requestedBounds is returned as null without touching the
                // scroller.
                if (bounds != null) {
                    ScrollAnimatable scroller = requester.scroller;
                    // A zero packed viewport size means layout has not placed the parents yet, so
                    // it is reported as an illegal state before the offset is computed.
                    if (SizeValues.isEqual(scroller.viewportSize, 0L)) {
                        Errors.illegalState("Expected BringIntoViewRequester to not be used before parents are placed.");
                    }
                    // Flipping both sign bits negates the packed offset.
                    obj = bounds.translate(scroller.scrollOffsetFor(bounds, scroller.viewportSize, 0L) ^ (-9223372034707292160L));
                }
                return obj;
            }
            case 4: return CategoryHidingKt.onToggleCategory((String) this.first, (CategoryHideState) this.second, (List) this.third);
            case 5: return ChannelManagerScreenKt.onChannelSelected((ChannelItem) this.first, (MutableState2) this.second, (MutableState2) this.third);
            case 6: {
                SlotComposer composer = (SlotComposer) this.first;
                SlotBuffer buffer = (SlotBuffer) this.second;
                ChangeBuffer changes = (ChangeBuffer) this.third;
                WriterState writerState = composer.writerState;
                // The writer's buffer, the composer's changes, group indices and providers, and
                // the recording flag are each saved before being replaced. The nested finally
                // blocks restore them innermost first, even if applyChanges throws.
                SlotBuffer previousBuffer = writerState.buffer;
                try {
                    writerState.buffer = buffer;
                    ChangeBuffer previousChanges = composer.changes;
                    int[] groupIndices = composer.groupIndices;
                    ProviderMap providers = composer.providers;
                    // Group indices and providers are cleared for the duration of the call and
                    // then put back exactly as they were.
                    composer.groupIndices = null;
                    composer.providers = null;
                    try {
                        composer.changes = changes;
                        boolean recording = writerState.recording;
                        try {
                            writerState.recording = false;
                            composer.applyChanges(null, null);
                            throw null;
                        } finally {
                            writerState.recording = recording;
                        }
                    } finally {
                        composer.changes = previousChanges;
                        composer.groupIndices = groupIndices;
                        composer.providers = providers;
                    }
                } finally {
                    writerState.buffer = previousBuffer;
                }
            }
            case 7: {
                ScrollAnimatable scroller = (ScrollAnimatable) this.first;
                FloatHolder delta = (FloatHolder) this.second;
                LayoutBounds layoutBounds = (LayoutBounds) this.third;
                RequestQueue queue = scroller.requests;
                // Requests are checked newest first, from the end of the queue. Each one whose
                // bounds are null or fully visible is removed and resumed with Unit, and the loop
                // stops at the first request still out of view.
                while (true) {
                    ObjectVector pending = queue.items;
                    int size = pending.size;
                    if (size == 0) break;
                    if (size == 0) {
                        throw new NoSuchElementException("MutableVector is empty.");
                    }
                    size--;
                    Dispatcher bounds = (Dispatcher) ((BringRequest) pending.content[size]).currentBounds.invoke();
                    if (bounds == null ? false : !ScrollAnimatable.isFullyVisible(scroller, bounds, 0L, 0L, 3)) {
                        break;
                    }
                    ObjectVector items = queue.items;
                    ((BringRequest) items.removeAt(items.size - 1)).continuation.resumeWith(unitValue);
                }
                // Focus tracking ends once the focused bounds are fully visible, so later passes
                // stop following them.
                if (scroller.trackingFocus) {
                    Dispatcher focused = (Dispatcher) scroller.focusedBounds.invoke();
                    if (focused != null && ScrollAnimatable.isFullyVisible(scroller, focused, 0L, 0L, 3)) {
                        scroller.trackingFocus = false;
                    }
                }
                // The delta is computed after the queue is trimmed, so it reflects only requests
                // still waiting.
                delta.value = scroller.scrollDelta(layoutBounds, 0L);
                return unitValue;
            }
            case 8: return FullscreenPlayerKt.onStreamChosen((MutableState2) this.second, (MutableState2) this.third, (String) this.first);
            case 9: {
                LazyState lazyState = (LazyState) this.first;
                SelectionController controller = (SelectionController) this.second;
                SelectionTarget target = (SelectionTarget) this.third;
                SelectionParameters parameters = (SelectionParameters) lazyState.getValue();
                // Pairs the controller's current defaults with the current lazy parameters, both
                // read now, when the session is built.
                ParameterPair pair = new ParameterPair((SelectionDefaults) controller.settings.defaults.getValue(), parameters);
                return new SelectionSession(controller, parameters, target, pair);
            }
            case 10: return LivaCloudHostKt.onAnnouncementOpened((ChannelItem) this.second, (LivaCloud.Announcement) this.third, (Context) this.first);
            case 11: return LiveTvScreenKt.onChannelClick((XtreamLiveChannel) this.first, (MutableState2) this.second, (MutableState2) this.third);
            case 12: return LiveTvScreenKt.onCategoryIndexChosen((Integer) this.second, (ChannelItem) this.third, (Context) this.first);
            case 13: return MultiScreenKt.onSlotChannel((XtreamLiveChannel) this.first, (Action0) this.second, (Action0) this.third);
            case 14: {
                Anchor anchor = (Anchor) this.first;
                TextCursor cursor = (TextCursor) this.second;
                EntrySource source = (EntrySource) this.third;
                // Without an anchor the cursor stays where it is. With one, the cursor moves by
                // the difference so that it ends up at the anchor's position.
                if (anchor != null) {
                    cursor.advanceBy(cursor.positionOf(anchor) - cursor.currentPosition);
                }
                List entries = EntryCollector.collect(cursor, null, cursor.currentPosition, null);
                SpanEntry last = (SpanEntry) ListUtils.lastOrNull(entries);
                Integer key = last != null ? last.key : null;
                List following = source.entriesFor(key);
                // The first following entry is replaced by one with the same offset, a null middle
                // value and the last collected key. For example, following entries [h at offset
                // 12, a, b] become [entry(12, null, key), a, b].
                if (key != null && !following.isEmpty()) {
                    SpanEntry head = (SpanEntry) ListUtils.first(following);
                    List rest = ListUtils.drop(1, following);
                    int offset = head.offset;
                    following = ListUtils.plus(ListFactory.listOf(new SpanEntry(offset, null, key)), rest);
                }
                // Collected entries come first and the following entries after them. When the key
                // is null, the entries returned for null are appended unchanged.
                return new EntryList(ListUtils.plus(entries, following));
            }
            case 15: return ParentalPinKt.onPinSubmit((String) this.first, (Action0) this.second, (MutableState2) this.third);
            case 16: return PlaylistAccounts.persistAccount((PlaylistAccounts) this.third, (Context) this.first, (PlaylistAccount) this.second);
            case 17: return PlaylistPickerKt.onPlaylistsLoaded((List) this.first, (ChannelItem) this.second, (MutableState2) this.third);
            case 18: return PlaylistPickerKt.onTypeChosen((PlaylistType) this.second, (Context) this.first, (MutableState2) this.third);
            case 19: return QuickMenuKt.onDestinationClick((Action0) this.first, (Callback) this.third, (QuickDestination) this.second);
            case 20: return RemoteSectionKt.onRemoteCode((ParentalUi) this.second, (Context) this.first, (String) this.third);
            case 21: return SecureDnsScreenKt.onDnsApply((Context) this.first, (MutableState2) this.second, (MutableState2) this.third);
            case 22: return SeriesScreenKt.onSeriesOpened((XtreamSeries) this.second, (ChannelItem) this.third, (Context) this.first);
            case 23: return SeriesScreenKt.onEpisodeResume((PlayingEpisode) this.second, (ChannelItem) this.third, (Context) this.first);
            case 24: return SportHubKt.onSportItemClick((MutableState2) this.first, (MutableState2) this.second, (Item) this.third);
            case 25: return UserLiveKt.onCategoryLockToggle((CategoryLocks) this.second, (Context) this.first, (String) this.third);
            case 26: return UserLiveKt.onUserChannelClick((Action0) this.first, (String) this.second, (XtreamLiveChannel) this.third);
            default: return VodPlayerScreenKt.onPlayerControlsToggle((ExoPlayer) this.first, (MutableState2) this.second, (MutableState2) this.third);
        }
    }
}

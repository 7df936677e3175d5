/*
 * Zero-argument action that captures the live TV screen's state, texts, player, preferences and
 * callbacks. When invoked, it forwards all of them to one of two LiveTvScreenKt functions. mode 0
 * selects liveTvPrimaryAction and any other value selects liveTvSecondaryAction. Apart from that
 * choice, the class holds no logic and changes none of the values it carries.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.media3.exoplayer.ExoPlayer;

import com.galvotia.player.i18n.AppLanguage;
import com.galvotia.player.ui.live.LiveStrings;
import com.galvotia.player.ui.live.LiveTvScreenKt;

import java.util.HashSet;

public final class LiveTvContent implements Action0 {
    public final MutableState2 onSearch;
    public final MutableState2 onBack;
    public final CoroutineScopeHolder contextState;
    /**
     * The set is stored by reference, so changes made elsewhere show up in later invocations.
     */
    public final HashSet selectedIds;
    public final MutableState2 onSettings;
    public final ChannelItem channelState;
    public final MutableState2 onFavorite;
    public final String subtitle;
    public final Integer index;
    public final LiveStrings strings;
    public final MutableState2 onRefresh;
    public final String title;
    public final MutableState2 onLongPress;
    public final MutableState2 onSelect;
    public final AppLanguage language;
    public final MutableState2 onDelete;
    /**
     * Passed through unchanged; this class neither reads nor writes preferences.
     */
    public final SharedPreferences preferences;
    public final Context context;
    /**
     * The same player instance goes to both target functions; this class never calls it.
     */
    public final ExoPlayer player;
    /**
     * Shares the ChannelItem type with channelState, so swapping the two arguments still compiles.
     */
    public final ChannelItem sortOrder;
    public final MutableState2 onChannelClick;
    public final MutableState2 onPlay;
    public final MutableState2 onToggle;
    public final String description;

    /**
     * 0 picks the primary action; every other value, including negatives, picks the secondary one.
     */
    public final int mode;

    /**
     * Every argument is stored as given, with no null checks. Assignment order has no effect
     * because the fields are final and are read only in invoke.
     */
    public LiveTvContent(CoroutineScopeHolder contextState, ChannelItem channelState, String title, String subtitle,
                          String description, ChannelItem sortOrder, Integer index, ExoPlayer player,
                          SharedPreferences preferences, MutableState2 onPlay, MutableState2 onFavorite,
                          MutableState2 onSelect, MutableState2 onBack, MutableState2 onRefresh,
                          MutableState2 onSearch, MutableState2 onSettings, MutableState2 onChannelClick,
                          Context context, MutableState2 onLongPress, HashSet selectedIds,
                          MutableState2 onToggle, MutableState2 onDelete, AppLanguage language,
                          LiveStrings strings, int mode) {
        this.mode = mode;
        this.contextState = contextState;
        this.channelState = channelState;
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
        this.sortOrder = sortOrder;
        this.index = index;
        this.player = player;
        this.preferences = preferences;
        this.onPlay = onPlay;
        this.onFavorite = onFavorite;
        this.onSelect = onSelect;
        this.onBack = onBack;
        this.onRefresh = onRefresh;
        this.onSearch = onSearch;
        this.onSettings = onSettings;
        this.onChannelClick = onChannelClick;
        this.context = context;
        this.onLongPress = onLongPress;
        this.selectedIds = selectedIds;
        this.onToggle = onToggle;
        this.onDelete = onDelete;
        this.language = language;
        this.strings = strings;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0: {
                // These local copies add no behaviour, because the fields are final and cannot
                // change between reads.
                AppLanguage appLanguage = language;
                LiveStrings liveStrings = strings;
                // Arguments go in constructor order, with language and strings last. Many share
                // the type MutableState2, so the callee's parameter order must match exactly: a
                // swapped pair would still compile.
                return LiveTvScreenKt.liveTvPrimaryAction(contextState, channelState, title, subtitle, description, sortOrder, index, player,
                        preferences, onPlay, onFavorite, onSelect, onBack, onRefresh, onSearch, onSettings, onChannelClick,
                        context, onLongPress, selectedIds, onToggle, onDelete, appLanguage, liveStrings);
            }
            default: {
                AppLanguage appLanguage = language;
                LiveStrings liveStrings = strings;
                // Same argument list as the primary case; only the target function differs.
                return LiveTvScreenKt.liveTvSecondaryAction(contextState, channelState, title, subtitle, description, sortOrder, index, player,
                        preferences, onPlay, onFavorite, onSelect, onBack, onRefresh, onSearch, onSettings, onChannelClick,
                        context, onLongPress, selectedIds, onToggle, onDelete, appLanguage, liveStrings);
            }
        }
    }
}
